/*
 * Replaces the print page number dialog for the library fragment with a short toast saying the
 * feature is unavailable. Both arguments are ignored, and the toast takes its context from the
 * static ReDexContext.mcontext.
 */
package com.samsung.redex.proxy.android.snote.control.ui.filemanager;

import android.widget.Toast;

import com.samsung.android.snote.control.ui.filemanager.MainHomeLibraryFragment;
import com.samsung.redex.proxy.Constants;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.content.ReDexContext;

import java.util.ArrayList;

@ProxyClass("Lcom/samsung/android/snote/control/ui/filemanager/MainHomeLibraryFragment;")
public class ReDexMainHomeLibraryFragment {

	@ProxyMethod
	public static void showPrintPageNumberDialog(final MainHomeLibraryFragment fragment,
			ArrayList<Integer> filesbackgroundcolorlist) {

		// ReDexContext.mcontext must already be set before this call, or this line throws
		// NullPointerException.
		Toast.makeText(ReDexContext.mcontext.getApplicationContext(), Constants.FEATURE_IS_NOT_AVAILABLE_MESSAGE,
				Toast.LENGTH_SHORT).show();

	}
}
