package com.samsung.redex.proxy.app;

import android.view.View;

/**
 * What ReDexDialogSupport.getDialog returns: the dialog and the view inflated into it.
 */
public class ReDexDialogWrapper {
    public FullScreenDialog dialog;
    public View view;
}
