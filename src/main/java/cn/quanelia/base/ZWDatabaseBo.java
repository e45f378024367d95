/*
 * Abstract root for stored objects; TableInfo maps its annotated fields to columns.
 */
package cn.quanelia.base;

/**
 * Base of the objects stored by the ormlite layer; the columns are the subclass's fields marked
 * with @DatabaseField.
 */
public abstract class ZWDatabaseBo extends ZWBo {
	private static final long serialVersionUID = 1L;
}
