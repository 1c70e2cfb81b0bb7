/*
 * Intercepts three notification overloads of the gallery facade. The one- and three-argument forms
 * forward unchanged. The name-plus-data form swallows IMAGE_EDIT notifications that carry data,
 * and shows a "not available" toast when their payload holds a non-empty list.
 */
package com.samsung.redex.proxy.sec.samsung.gallery.core;

import android.widget.Toast;

import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;

import java.util.ArrayList;

@ProxyClass("Lcom/sec/samsung/gallery/core/GalleryFacade;")
public class ReDexGalleryFacade {
	@ProxyMethod
	public static void sendNotification(com.sec.samsung.gallery.core.GalleryFacade gf, String name) {
		gf.sendNotification(name);
	}
	
	@ProxyMethod
	public static void sendNotification(com.sec.samsung.gallery.core.GalleryFacade gf, String name, Object data){
		// For IMAGE_EDIT with non-null data the call is never forwarded; with null data it falls
		// to the else branch and is forwarded. Example: data = {x, [a]} shows the toast, while
		// data = {x, []} just drops the notification.
		if(name.equals("IMAGE_EDIT") && data!=null)
		{
			try{
				// A data value that is not an Object[] throws ClassCastException, which the catch
				// below logs; the notification is dropped either way.
				Object[] array= (Object[]) data;
				if(array.length>1&& array[1]!=null&&array[1] instanceof ArrayList ){
					if(((ArrayList)array[1]).size()>0)
						Toast.makeText(ReDexApplication.getCurrentReDexApplication(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,Toast.LENGTH_LONG).show();
				}
			}
			catch(Exception e)
			{
				Log.e("ReDexGalleryFacade",e.toString());
			}
		}
		else
			gf.sendNotification(name, data);		
	}
	@ProxyMethod
	public static void sendNotification(com.sec.samsung.gallery.core.GalleryFacade gf, String name, Object data,String data2){
		gf.sendNotification(name, data, data2);
	}
}
