/*
 * Runtime-retained annotation with a required value and an optional type, empty by default.
 */
package com.samsung.redex.proxy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface ProxyClass {
	public String value();
	
	public String type() default "";
}
