/*
 * Adds nothing to IReDexContext, whose getSystemServiceOnSuper it inherits.
 */
package com.samsung.redex.proxy.app;

public interface IReDexService extends IReDexContext {
}
