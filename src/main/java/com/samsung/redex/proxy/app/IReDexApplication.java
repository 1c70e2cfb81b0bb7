/*
 * Declares nothing beyond getSystemServiceOnSuper, inherited from IReDexContext.
 */
package com.samsung.redex.proxy.app;

public interface IReDexApplication extends IReDexContext {
}
