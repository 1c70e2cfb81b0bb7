/*
 * Replaces MemoListActivity.showSyncDialog with a stub that logs and shows a long toast with the
 * feature-unavailable message, so no sync dialog opens. Alongside it are reflection helpers that
 * set String and boolean fields and read int fields declared directly on the activity's runtime
 * class. Each helper logs and swallows exceptions, and the int reader returns Integer.MAX_VALUE on
 * failure. showNotSupportedMsg starts an activity for a fixed action string with request code -1.
 */
package com.samsung.redex.proxy.sec.android.widgetapp.q1_penmemo;

import android.content.Intent;
import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.sec.android.widgetapp.q1_penmemo.MemoListActivity;

import java.lang.reflect.Field;

@ProxyClass("Lcom/sec/android/widgetapp/q1_penmemo/MemoListActivity;")
public class ReDexMemoListActivity {

    private static final boolean DEBUG = true;
    private static final String LOG_TAG = "ReDexMemoListActivity";
    public static final String SYNC_TYPE_MYFILES = "myfiles";
    private static final int SYNC_INIT = 1;
    private static final int SYNC_IMPORT = 2;
    private static final int SYNC_EXPORT = 3;
    private static final int SYNC_IMPORT_MIGRATION = 4;
    private static final int SYNC_CONTEXT_EXPORT = 5;
    private static final int REQUEST_MYFILES_EXPORT = 1024;
    private static final int REQUEST_MYFILES_IMPORT = 1025;


    /**
     * Looks up fieldName only among fields declared on the runtime class itself, not on
     * superclasses; setAccessible lets private fields be written. A missing name or wrong type is
     * logged and swallowed, so the caller cannot tell whether the value changed.
     */
    private static void setStringField(MemoListActivity __this, String fieldName, String fieldValue){
        try {
            Field field = __this.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(__this, fieldValue);
            if (DEBUG) {
                Log.d(LOG_TAG, "setStringField called:  fieldName=" + fieldName + ", fieldValue=" + fieldValue);
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Rorre: Reflection ReDexMemoListActivity.setStringField()");
            e.printStackTrace();
        }
    }

    /**
     * Uses the same lookup as setStringField. The boolean is autoboxed, and Field.set unboxes it
     * again for a boolean field.
     */
    private static void setBooleanField(MemoListActivity __this, String fieldName, boolean fieldValue){
        try {
            Field field = __this.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            field.set(__this, fieldValue);
            if (DEBUG) {
                Log.d(LOG_TAG, "setBooleanField called :  fieldName=" + fieldName + ", fieldValue=" + fieldValue);
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Rorre: Reflection ReDexMemoListActivity.setBooleanField()");
            e.printStackTrace();
        }
    }

    /**
     * Returns Integer.MAX_VALUE if the field is missing, inaccessible or not an int. The cast
     * unboxes the Integer that Field.get returns.
     */
    private static int getIntField(MemoListActivity __this, String fieldName){
        int fieldValue = Integer.MAX_VALUE;
        try {
            Field field = __this.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            fieldValue = (int) field.get(__this);
            if (DEBUG) {
                Log.d(LOG_TAG, "getIntField called:  fieldName=" + fieldName + ", fieldValue=" + fieldValue);
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Rorre: Reflection ReDexMemoListActivity.getIntField()");
            e.printStackTrace();
        }
        return fieldValue;
    }

    /**
     * A negative request code means no result comes back to onActivityResult. If no activity
     * handles this action, ActivityNotFoundException is thrown and not caught here.
     */
    private static void showNotSupportedMsg(MemoListActivity __this) {
        __this.startActivityForResult(new Intent("DUMMY_NOT_SUPPORTES_ACTION"), -1);
    }

    @ProxyMethod
    public static void showSyncDialog(MemoListActivity __this){
        Log.d(LOG_TAG, "blocking the showSyncDialog");
        // Uses LENGTH_LONG, unlike the short toasts of the other stubs; the activity passed in is
        // not used.
        Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE, Toast.LENGTH_LONG).show();
    }

}
