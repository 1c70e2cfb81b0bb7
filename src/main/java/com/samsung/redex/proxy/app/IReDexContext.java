package com.samsung.redex.proxy.app;

/**
 * A ReDex context whose getSystemService goes through ReDexContext; getSystemServiceOnSuper gives
 * the platform lookup, so ReDexContext can reach it without calling back into the override.
 */
public interface IReDexContext {
    public Object getSystemServiceOnSuper(String name);
}
