/*
 * Runtime type annotation read by TableInfo; with tableName left as "", a class Note is stored in
 * the table Note.
 */
package cn.quanelia.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Table of a ZWDatabaseBo class; an empty name means the class's simple name.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface DatabaseTable {
	String tableName() default "";
}
