/*
 * Worker that downloads an APK from the given URL into the external cache directory, naming the
 * file after the package. Progress, the finished file path or an error message go back through an
 * optional ResultReceiver passed in the intent. Each message uses one of the result codes, with
 * its payload in a Bundle under the matching key.
 */
package com.telravio.directcontrol.appstore;

import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import com.telravio.directcontrol.utilities.IOUtils;
import com.telravio.directcontrol.utilities.LogUtil;
import com.samsung.redex.proxy.app.ReDexIntentService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class AppDownloadService extends ReDexIntentService {
	private static final String TAG = "AppDownloadService";
	
	public static final String EXTRA_URL = "extra_url";
	public static final String EXTRA_PACKAGE = "extra_package";
	public static final String EXTRA_RECEIVER = "extra_receiver";
	
	/**
	 * Result codes for the ResultReceiver. Their bundles carry KEY_PROGRESS, KEY_APK or KEY_ERROR
	 * respectively.
	 */
	public static final int UPDATE_PROGRESS = 1;
	public static final int DOWNLOAD_FINISHED = 2;
	public static final int DOWNLOAD_ERROR = 3;
	
	public static final String KEY_APK = "apk";
	public static final String KEY_ERROR = "error";
	public static final String KEY_PROGRESS = "progress";
	
	public AppDownloadService() {
		super("AppDownloadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LogUtil.info(TAG, "Start apk download service");
		String url = intent.getStringExtra(EXTRA_URL);
		String packageName = intent.getStringExtra(EXTRA_PACKAGE);
		ResultReceiver resultReceiver = intent.getParcelableExtra(EXTRA_RECEIVER);
		
		File cacheDir = getExternalCacheDir();
		// The package name becomes the file name, so separators or ".." in it could place the file
		// elsewhere; isInDirectory below rejects that.
		File apk = new File(cacheDir, packageName + ".apk");
		InputStream input = null;
		OutputStream output = null;
		try {
			if (!isInDirectory(cacheDir, apk)) {
				throw new IOException("Invalid package name: " + packageName);
			}
			if (apk.exists()) {
				apk.delete();
			}
			URL uri = new URL(url);
			URLConnection connection = uri.openConnection();
			// This connection is used only for the content length; the body is read through the
			// second connection that openStream opens.
			connection.connect();
			
			int total = connection.getContentLength();
			input = new BufferedInputStream(uri.openStream());
	        output = new FileOutputStream(apk);

	        byte buff[] = new byte[1024];
	        
	        long current = 0;
	        int count = 0;
	        while ((count = input.read(buff)) != -1) {
	        	current += count;
	        	Bundle data = new Bundle();
	        	// Content length is unknown (-1) or zero for some responses
	        	if (total > 0) {
	        		// For example, 512 KB read out of 2 MB gives 25. Long arithmetic keeps
	        		// current*100 from overflowing int on large files.
	        		data.putInt(KEY_PROGRESS, (int) ((current * 100) / total));
	        	}
	        	// Progress is sent before the chunk is written, and without KEY_PROGRESS when the
	        	// length is unknown.
	        	if (resultReceiver != null) {
	        		resultReceiver.send(UPDATE_PROGRESS, data);
	        	}
	        	output.write(buff, 0, count);
	        }

	        output.flush();
	        output.close();
	        input.close();
		} catch (IOException e) {
			// An IOException, including a rejected package name, ends the work after a
			// DOWNLOAD_ERROR message, and DOWNLOAD_FINISHED is never sent.
			Bundle data = new Bundle();
			data.putString(KEY_ERROR, e.getMessage());
			if (resultReceiver != null) {
				resultReceiver.send(DOWNLOAD_ERROR, data);
			}
			return;
		} finally {
			// Closes any stream still open when the try block exits early.
			IOUtils.closeSilently(output);
			IOUtils.closeSilently(input);
		}
		Bundle data = new Bundle();
		data.putString(KEY_APK, apk.getAbsolutePath());
		if (resultReceiver != null) {
			resultReceiver.send(DOWNLOAD_FINISHED, data);
		}
		LogUtil.info(TAG, "End apk download service");
	}

	private static boolean isInDirectory(File dir, File file) throws IOException {
		// Canonical paths resolve ".." segments and symbolic links before comparing. A null cache
		// directory falls back to the current directory.
		String base = (dir != null ? dir : new File("")).getCanonicalPath();
		String path = file.getCanonicalPath();
		// The trailing separator stops a sibling such as /cache-other from matching the base
		// /cache. The directory itself does not count as inside.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

}
