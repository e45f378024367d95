/*
 * Runtime field annotation read by the Injector; both attributes use the string "NULL_VALUE" to
 * mean unset, since an annotation attribute cannot default to null.
 */
package cn.quanelia.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A field the Injector fills: a view or fragment by its id, anything else with the shared instance
 * of its type. idFormat overrides the class's; clickSelector names the field holding the view's
 * OnClickListener.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface AutoInject {
	String idFormat() default "NULL_VALUE";

	String clickSelector() default "NULL_VALUE";
}
