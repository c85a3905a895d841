/*
 * Marks a method parameter with a required name and an optional value, both readable at runtime
 * through reflection.
 */
package com.selrefen.baw.btrs;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 跳转时使用的参数
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface Parm {
	String name();

	String value() default "";
}
