/*
 * Wraps EditActivity.hideSettingPopup. When the activity's private previousMode equals
 * EditActivity.TEXT_MODE, previousMode is set to -1 for the duration of the real call and restored
 * afterwards. This happens on d2 or m3 products, or elsewhere while the pen-setting top window is
 * showing. Private state is read and written through reflection helpers. Their field layout
 * depends on Build.PRODUCT: a raw int on products containing "d2" or "m3", and an EditMode wrapper
 * elsewhere. The helpers log and swallow failures, and getIntField returns Integer.MAX_VALUE as
 * its failure marker.
 */
package com.samsung.redex.proxy.sec.android.widgetapp.q1_penmemo;

import android.os.Build;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.sec.android.widgetapp.q1_penmemo.EditActivity;

import java.lang.reflect.Field;

@ProxyClass("Lcom/sec/android/widgetapp/q1_penmemo/EditActivity;")
public class ReDexEditActivity {

    /**
     * Gates the success logs and the entry log; failure logs print regardless.
     */
    private static final boolean DEBUG = true;
    private static final String LOG_TAG = "ReDexEditActivity";
    public static final int TEXT_MODE = 2001;

    /**
     * getDeclaredField searches only the runtime class, not its superclasses. As getIntField
     * reads it, the field is a plain int on products containing "d2" or "m3" and an
     * EditActivity.EditMode elsewhere, whose value is written. Any failure is logged and
     * swallowed, so the caller cannot tell whether the write happened.
     */
    private static void setIntField(EditActivity __this, String fieldName, int fieldValue){
        try {
            Field field = __this.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            if(Build.PRODUCT.contains("d2") || Build.PRODUCT.contains("m3")) {
                field.set(__this, fieldValue);
            }else{
                ((EditActivity.EditMode) field.get(__this)).value = fieldValue;
            }
            if (DEBUG) {
                Log.d(LOG_TAG, "setIntField called :  fieldName=" + fieldName + ", fieldValue=" + fieldValue);
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Rorre: Reflection ReDexEditActivity.setIntField()");
            e.printStackTrace();
        }
    }

    /**
     * Reads fieldName with the same product-dependent layout that setIntField writes. It returns
     * Integer.MAX_VALUE when the lookup, access or cast fails. A wrong guess of layout throws
     * ClassCastException, which is caught.
     */
    private static int getIntField(EditActivity __this, String fieldName){
        int fieldValue = Integer.MAX_VALUE;
        try {
            Field field = __this.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            if(Build.PRODUCT.contains("d2") || Build.PRODUCT.contains("m3")) {
                // Field.get returns an Integer for a primitive int field, and the cast unboxes it.
                fieldValue = (int) field.get(__this);
            }else{
                fieldValue = ((EditActivity.EditMode) field.get(__this)).value;
            }

            if (DEBUG) {
                Log.d(LOG_TAG, "getIntField called:  fieldName=" + fieldName + ", fieldValue=" + fieldValue);
            }
        } catch (Exception e) {
            Log.d(LOG_TAG, "Rorre: Reflection ReDexEditActivity.getIntField()");
            e.printStackTrace();
        }
        return fieldValue;
    }

    @ProxyMethod
	public static boolean hideSettingPopup(EditActivity __this) {
        if (DEBUG) {
            Log.d(LOG_TAG, "hideSettingPopup()");
        }

        int previousMode = Integer.MAX_VALUE;
        boolean needToChangePreviousMode = false;
        // Integer.MAX_VALUE here means the read failed, so no clearing is attempted.
        previousMode = getIntField(__this, "previousMode");

        // previousMode is cleared while the original popup is hidden, then restored
		if (previousMode != Integer.MAX_VALUE && previousMode == EditActivity.TEXT_MODE) {
			// On d2 or m3 products the mode is cleared without condition; elsewhere only while the
			// pen-setting top window is showing. For example, previousMode 2001 on a d2 product is
			// set to -1, the real call runs, and 2001 is written back.
			if (Build.PRODUCT.contains("d2")
                    || Build.PRODUCT.contains("m3")
                    || (__this.isPenSettingTopWindowShowing())) {
				needToChangePreviousMode = true;
                setIntField(__this,"previousMode",-1);
            }
		}

        // The real method's return value is passed through unchanged.
        boolean hideSettingPopupReturnValue = __this.hideSettingPopup();

		if (needToChangePreviousMode) {
            // The saved mode is restored only if it was cleared. If the real call throws, this
            // line is skipped and previousMode stays -1.
            setIntField(__this,"previousMode",previousMode);
        }

        return hideSettingPopupReturnValue;
    }




}
