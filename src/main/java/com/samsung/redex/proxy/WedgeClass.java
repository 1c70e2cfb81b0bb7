/*
 * Runtime-retained annotation with one optional value string, empty unless set.
 */
package com.samsung.redex.proxy;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface WedgeClass {
	public String value() default "";
}
