/*
 * Runtime type annotation for layouts and view id formats; Integer.MIN_VALUE marks an unset layout
 * id and "NULL_VALUE" an unset format, and ZWBaseAdapter refuses to build without layoutId.
 */
package cn.quanelia.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Layout and view id format of an activity, fragment or adapter. In idFormat the "?" stands for
 * the field name: "al_?" and field nameView give the id al_nameView.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Controller {
	int layoutId() default Integer.MIN_VALUE;

	String idFormat() default "NULL_VALUE";

	int childLayoutId() default Integer.MIN_VALUE;

	String childIdFormat() default "NULL_VALUE";

	boolean isMonitorNetwork() default false;
}
