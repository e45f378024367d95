/*
 * Serializable root of the business objects, with a fixed serial version.
 */
package cn.quanelia.base;

import java.io.Serializable;

/**
 * Base of the framework's business objects.
 */
public class ZWBo implements Serializable {
	private static final long serialVersionUID = 1L;
}
