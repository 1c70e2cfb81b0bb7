package com.samsung.redex.proxy.app;

/**
 * Marker implemented by the ReDex activity classes.
 */
public interface ReDexAppConstants {
}
