/*
 * Shows a caller-supplied layout as a full-screen, untitled dialog with the keyboard kept open. It
 * finds the OK and Cancel buttons and the content area by view tag, not by id. Callers store
 * listeners with setPositiveButton and setNegativeButton and place an inner view with setView.
 * Button clicks are forwarded to those listeners with this dialog and the matching BUTTON_POSITIVE
 * or BUTTON_NEGATIVE constant.
 */
package com.samsung.redex.proxy.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FullScreenDialog extends Dialog {
    View innerView;
    
    View contentView;
    Button positiveButton;
    Button negativeButton;
    DialogInterface.OnClickListener positiveButtonListener;
    DialogInterface.OnClickListener negativeButtonListener;
    
    public FullScreenDialog(Context context, View content) {
        super(context, android.R.style.Theme_DeviceDefault_DialogWhenLarge);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = content;
        setContentView(contentView);
        
        initViews();
    }
    
    private void initViews() {
        // Resizing the window for the keyboard keeps the buttons above it instead of hidden under
        // it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The content must hold Buttons tagged "button_ok" and "button_cancel", or setting their
        // listeners below throws.
        positiveButton = (Button) contentView.findViewWithTag("button_ok");
        negativeButton = (Button) contentView.findViewWithTag("button_cancel");
        
        positiveButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (positiveButtonListener != null) {
                    positiveButtonListener.onClick(FullScreenDialog.this, Dialog.BUTTON_POSITIVE);
                }
            }
        });
        
        negativeButton.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (negativeButtonListener != null) {
                	// The mode-change broadcast, with its mode extra set to false, is sent only
                	// when a negative listener is registered, and before that listener runs.
                	Intent intent = new Intent("com.sec.knox.containersettings.changemode");
                	intent.putExtra("com.sec.knox.containersettings.knox.mode", false);
                	getContext().sendBroadcast(intent); 
                    negativeButtonListener.onClick(FullScreenDialog.this, Dialog.BUTTON_NEGATIVE);
                }
            }
        });
    }
    public View getInnerView() {
    	return innerView;
    }
    /**
     * Only the listener is stored; the text argument is not applied to the button. Passing null
     * makes a Cancel click do nothing, including the broadcast.
     */
    public void setNegativeButton(CharSequence cs, DialogInterface.OnClickListener listener) {
        negativeButtonListener = listener;
    }
    
    public void setPositiveButton(CharSequence cs, DialogInterface.OnClickListener listener) {
        positiveButtonListener = listener;
    }
    
    /**
     * Replaces everything in the LinearLayout tagged "content_layout", which must exist.
     */
    public void setView(View v) {
        LinearLayout layout = (LinearLayout) contentView.findViewWithTag("content_layout");
        layout.removeAllViews();
        layout.addView(v);
        innerView = v;
        EditText oText = (EditText) innerView.findViewWithTag("password");
        if(oText != null){
            oText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Pressing Done in a field tagged "password" acts like clicking OK.
                    if(actionId == EditorInfo.IME_ACTION_DONE){
                        if (positiveButtonListener != null) {
                            positiveButtonListener.onClick(FullScreenDialog.this, Dialog.BUTTON_POSITIVE);
                        }
                    }
                    // Returning false still lets the editor's default Done handling run.
                    return false;
                }
            });
        }
    }
}
