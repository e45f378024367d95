/*
 * Runtime method annotation that ZWEventBus.register scans for; a tag is matched with
 * String.equals, so "Login" and "login" are different events.
 */
package cn.quanelia.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * An event method of ZWEventBus: with a tag it takes no parameter and receives that String
 * posted; without one it receives the events of its one parameter's type.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
	String tag() default "";
}
