/*
 * Adds no members; its one method comes from IReDexContext.
 */
package com.samsung.redex.proxy.app;

public interface IReDexActivity extends IReDexContext {
}
