/*
 * Runtime field annotation read by TableInfo: id gives PRIMARY KEY and, when both are set, wins
 * over unique; defaultValue is written quoted into the DEFAULT clause.
 */
package cn.quanelia.base.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * A column named as the field. "NULL_VALUE" as defaultValue means no DEFAULT clause.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface DatabaseField {
	boolean id() default false;

	boolean unique() default false;

	String defaultValue() default "NULL_VALUE";
}
