/*
 * Keeps one logo image as logo.jpg in the app's cache directory. saveLogoImage decodes Base64 text
 * and writes the bytes there, getCachedLogo decodes the file back into a Bitmap, and deleteLogo
 * removes it.
 */
package com.telravio.directcontrol.samsung;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.telravio.directcontrol.utilities.IOUtils;
import com.telravio.directcontrol.utilities.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public final class LogoUtils {
	private static final String LOGO_FILE = "logo.jpg";
	private static final String TAG = "LogoUtils";
	
	private LogoUtils() {
	}

	public static void deleteLogo(Context context) {
		File logo = new File(context.getCacheDir(), LOGO_FILE);
		if (logo.exists()) {
			logo.delete();
		}		
	}

	public static Bitmap getCachedLogo(Context context) {
		File logo = new File(context.getCacheDir(), LOGO_FILE);
		Bitmap logoBitmap = null;
		if (logo.exists()) {
			// Returns null when the file is absent or its bytes are not a decodable image.
			logoBitmap = BitmapFactory.decodeFile(logo.getAbsolutePath());
		}
		return logoBitmap;
	}

	public static void saveLogoImage(Context context, String base64String) {
		File logo = new File(context.getCacheDir(), LOGO_FILE);
		// The old file is deleted first, so empty or undecodable input leaves no logo instead of
		// the previous one.
		if (logo.exists()) {
			logo.delete();
		}

		if (!TextUtils.isEmpty(base64String)) {
			byte[] logoData = null;
			try {
				// Base64.decode throws on malformed input; returning here keeps the file absent.
				logoData = Base64.decode(base64String, Base64.DEFAULT);
			} catch (Exception e) {
				return;
			}
			FileOutputStream out = null;
			try {
				logo.createNewFile();
				out = new FileOutputStream(logo);
				out.write(logoData);
				out.flush();
			} catch (IOException e) {
				LogUtil.warning(TAG, e);
			} finally {
				IOUtils.closeSilently(out);
			}
		}
	}

}
