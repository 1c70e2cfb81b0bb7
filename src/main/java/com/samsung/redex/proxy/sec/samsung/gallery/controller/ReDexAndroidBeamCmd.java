/*
 * Always reports the beam feature as off. As a side effect it reads the instance's private
 * mActivity field through reflection and stores it in a public static field, which
 * ReDexonGetFilePathListener later uses to show UI.
 */
package com.samsung.redex.proxy.sec.samsung.gallery.controller;

import android.app.Activity;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;

import java.lang.reflect.Field;

@ProxyClass("Lcom/sec/samsung/gallery/controller/AndroidBeamCmd;")
public class ReDexAndroidBeamCmd {

	/**
	 * Stays null until isSbeamOn has completed a lookup; ReDexonGetFilePathListener posts its
	 * toast on this activity, so that path relies on isSbeamOn having run first.
	 */
	public static Activity contextActivity = null;
	private final static String TAG="ReDexAndroidBeamCmd";
	
	@ProxyMethod
	public static boolean isSbeamOn(com.sec.samsung.gallery.controller.AndroidBeamCmd obj) {		
		Log.d(TAG, " isSBeamEnabled : false");
		try 
		{
			Field v = obj.getClass().getDeclaredField("mActivity");
			v.setAccessible(true);
			contextActivity = (Activity) v.get(obj);
			Log.d(TAG," value of Context activity is : " +contextActivity.toString() + " : ");
		} 
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		}
		return false;
        
	} 
}
