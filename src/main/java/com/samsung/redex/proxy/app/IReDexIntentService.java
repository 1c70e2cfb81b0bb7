/*
 * Empty subtype of IReDexContext; implementers supply only getSystemServiceOnSuper.
 */
package com.samsung.redex.proxy.app;

public interface IReDexIntentService extends IReDexContext {
}
