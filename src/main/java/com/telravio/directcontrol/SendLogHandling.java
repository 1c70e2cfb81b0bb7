/*
 * Collects diagnostic logs into one zip archive on external storage and opens an e-mail chooser
 * with the archive attached. It runs as an AsyncTask: onPreExecute shows a progress dialog,
 * doInBackground checks storage, empties or creates the log directory, dumps logcat into it, then
 * copies the app's own log files there and zips that directory, and onPostExecute closes the
 * dialog and either sends the e-mail or shows an error. The background step returns SUCCESS or a
 * string resource id naming the failure. mFilePath and mDirectoryPath are set during the
 * background step and read later by the zip and e-mail code.
 */
package com.telravio.directcontrol;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.telravio.directcontrol.utilities.LogUtil;
import com.telravio.sso.samsung.R;
import com.samsung.redex.proxy.app.ReDexActivity;
import com.samsung.redex.proxy.content.ReDexContext;
import com.samsung.redex.proxy.content.ReDexIntent;
import com.samsung.redex.proxy.content.pm.ReDexPackageManager;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Export log file and zip file to external storage and send it with e-mail
 *
 */
public class SendLogHandling extends AsyncTask<Void, Void, Integer> {
	
	/**
	 * Named constants
	 */
	private static final String TAG = "SendLogHandling";	
	/**
	 * Name of the logcat dump written inside the log directory; it is zipped together with the
	 * copied app logs.
	 */
	private static final String LOG_NAME = "systemlog.txt";
	/**
	 * Folder under the external storage root; doInBackground deletes its plain files on each run
	 * before refilling it.
	 */
	public static final String LOG_DIR_NAME = "TelravioLOG";

	/**
	 * Member variables
	 */
	private Context mContext;
	private SharedPreferences mSharedPreferences;
	private Resources mResources;
	/**
	 * Holds whichever dialog createDialog showed last, so onPostExecute can close the progress
	 * dialog before showing the chooser or an error dialog.
	 */
	private Dialog mDialog;
	
	/**
	 * Activity which is using it
	 */
	private Activity mActivity;
	
	/**
	 * E-mail address the log is sent to
	 */
	private String mEmailAddress;
	
	/**
	 * Path of file which we are sending
	 */
	private String mFilePath;
	
	/**
	 * Directory where we are writing file to
	 */
	private String mDirectoryPath;
	
	/**
	 * String to show in error dialog box
	 */
	private String mErroContent;
	
	/**
	 * Named constants for the result and the dialogs
	 */
	private static final int SUCCESS = 0;
	/**
	 * Dialog types for createDialog. SUCCESS, by contrast, is a result code, and any other result
	 * from doInBackground is a string resource id passed straight to getString.
	 */
	private static final int LOG_WAIT_DIALOG = 1;
	private static final int ERROR_DIALOG = 2;
	
	/**
	 * Constructor
	 * @param activity Activity from which log is being generated
	 * @param emailAddress E-mail address given by the user
	 */
	public SendLogHandling(Activity activity, String emailAddress) {
		// Preferences and resources come from the application context, while mActivity is kept for
		// dialogs and startActivity, which need an activity.
		mContext = TelravioApplication.getAppInstance();
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(mContext);
		mResources = mContext.getResources();
		mActivity = activity;
		mEmailAddress = emailAddress;
	}
	
	/**
	 * copy directory to targeted directory and zip the targeted directory
	 * @param sourceDirPath source directory full path
	 * @param targetDirPath targeted directory full path
	 */
	private void copyAndZipFiles(String sourceDirPath, String targetDirPath)
			throws IOException {
		File dir, targetDir;
		dir = new File(sourceDirPath);
		targetDir = new File(targetDirPath);

		InputStream in = null;
		OutputStream out = null;
		try {

			// The copy is flat: each entry of the source directory is written under the same name
			// into the target, overwriting files already there. If the source is not a directory
			// nothing is copied, but the target is still zipped, so the archive then holds only
			// what doInBackground wrote.
			if (dir.isDirectory()) {
				if (!targetDir.exists())
					targetDir.mkdir();
				File[] files = dir.listFiles();
				for (File file : files) {
					in = new FileInputStream(file);
					out = new FileOutputStream(targetDir + "/" + file.getName());

					// read returns -1 at end of stream, so a length above zero means there are
					// bytes to write.
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					in.close();
					out.close();
				}

			}
		} finally {
			if (in != null)
				in.close();
			if (out != null)
				out.close();
		}

		// The archive is placed beside the log directory, not inside it, so it never zips itself.
		// With root "/sdcard" this gives "/sdcard/TelravioLOG.zip". This relies on doInBackground
		// having set mDirectoryPath first.
		zipDirectory(new File(targetDirPath), new File(mDirectoryPath
				+ File.separator + "TelravioLOG.zip"));
	}
	
	/**
	 * Create dialog for this AsyncTask
	 * @param type type of the dialog
	 */
	private void createDialog(int type) {
		switch (type) {
		case ERROR_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
			builder.setTitle("Error");
			builder.setMessage(mErroContent);
			builder.setCancelable(false);
			builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			mDialog = builder.create();
			mDialog.show();
			break;
		case LOG_WAIT_DIALOG:
			// Indeterminate and not cancelable, so the user cannot dismiss it while the task runs;
			// only onPostExecute closes it.
			mDialog = new ProgressDialog(mActivity);
			((ProgressDialog)mDialog).setMessage(mResources.getString(R.string.fetching_log_please_wait_));
			((ProgressDialog)mDialog).setIndeterminate(true);
			mDialog.setCancelable(false);
			mDialog.show();
			break;
		}
	}
	
	/*
	 * Send e-mail with file
	 */
	private void sendEmail() {
		
		// mFilePath is null only if doInBackground never assigned it.
		if (mFilePath == null) {
			LogUtil.error(TAG, "mFilePath is null");
			mErroContent = mResources.getString(R.string.the_log_operation_failed);
			createDialog(ERROR_DIALOG);
		}
		else {
			LogUtil.debug(TAG, "mFilePath=" + mFilePath);
			Intent intent = new Intent(Intent.ACTION_SEND);
			ReDexIntent.putExtra(intent, Intent.EXTRA_EMAIL, new String[] {
					mEmailAddress });
			ReDexIntent.putExtra(intent, Intent.EXTRA_SUBJECT,
					"Android Telravio Log");

			StringBuilder message = new StringBuilder();

			message.append(mResources
					.getString(R.string.telravio_mobile_manager_));

			String packageName = ReDexContext.getPackageName(mContext);
			PackageManager pm = mContext.getPackageManager();
			try {
				// Builds the version part of the body; versionName "2.1" with versionCode 7 gives
				// "v2.1.7". If the lookup fails, the version is left out and the body goes
				// straight to ": Log file".
				PackageInfo info = ReDexPackageManager.getPackageInfo(pm,
						packageName, 0);
				message.append("v");
				message.append(info.versionName);
				message.append(".");
				message.append(info.versionCode);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			message.append(": Log file");

			String loginUser = mSharedPreferences.getString(
					"LOGINUSER", "");

			// With a stored login the body ends " from <LOGINUSER> at <LI_CUSTOMER>."; without one
			// it ends ": Log file.".
			if (!loginUser.isEmpty()) {
				message.append(" from ");
				message.append(mSharedPreferences
						.getString("LOGINUSER", ""));

				message.append(" at ");
				message.append(mSharedPreferences
						.getString("LI_CUSTOMER", ""));
			}

			message.append(".");

			ReDexIntent.putExtra(intent, Intent.EXTRA_TEXT, message.toString());
			// Attaches mFilePath, which after a successful run is the zip path set by
			// zipDirectory.
			ReDexIntent.putExtra(intent, Intent.EXTRA_STREAM,
					Uri.fromFile(new File(mFilePath)));
			ReDexIntent.setType(intent, "plain/text");

			// Lets the user pick the mail app; the recipient is prefilled from mEmailAddress.
			ReDexActivity.startActivity(mActivity,
					ReDexIntent.createChooser(intent, "Send mail..."));
		}
	}
	
    /**
     * Walks the tree depth-first. rootPath stays the same through the recursion, so a nested file
     * gets a relative entry name such as "sub/a.txt".
     */
    private void zip(File file, File rootPath, ZipOutputStream andoutZip)
            throws IOException {
            File[] files = file.listFiles();
            byte[] bufs = new byte[8192];
            FileInputStream fis = null;
            
            try {
            	for(File f : files) {
                    if(!f.isDirectory() ) {
                    	fis = new FileInputStream(f);
                    	// Entry names are relative to rootPath. For example, root
                    	// "/sdcard/TelravioLOG" and file "/sdcard/TelravioLOG/systemlog.txt" give
                    	// "systemlog.txt". The +1 skips the separator, since File drops the
                    	// trailing slash.
                    	andoutZip.putNextEntry(new ZipEntry(f.getPath().substring(rootPath.getPath().length()+1)));
                    	int len = 0;
                    	while(-1 != (len = fis.read(bufs)))
                    		andoutZip.write(bufs, 0, len);
                    	fis.close();
                    }else 
                    	zip(f, rootPath, andoutZip);
                }
    		} 
            finally {
                // Closes the stream opened last if a read or write throws; streams from earlier
                // loop passes were already closed.
                if(fis != null)
                	fis.close();
    		}
        }
    
    private void zipDirectory(File dir, File zippedFile) throws IOException {
    	/* 
    	 * if zippedfile exist, delete it.
    	 */
        if(zippedFile.exists())
        	zippedFile.delete();
        
        ZipOutputStream outZip = null;
        try {

        	// Deleting the old archive beforehand means a failed run does not leave a stale zip
        	// that looks current.
        	outZip = new ZipOutputStream(new FileOutputStream(zippedFile));
        	zip(dir, dir, outZip);
        	
        	// Reached only if zipping did not throw, so on failure mFilePath keeps the plain log
        	// path, and the failure status is returned anyway.
        	mFilePath = zippedFile.getAbsolutePath();
        } finally {
        	// Closing writes the zip's central directory; the archive is not readable until this
        	// runs.
        	if (outZip != null)
        		outZip.close();
        }        
    }
	
	@Override
	protected Integer doInBackground(Void... params) {
		// Set before anything else because copyAndZipFiles later builds the zip path from it.
		mDirectoryPath = Environment.getExternalStorageDirectory().getAbsolutePath();
		String storageState = Environment.getExternalStorageState();
		
		// Check for SD card
		if(!Environment.MEDIA_MOUNTED.equals(storageState)
				&& !Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
			// Error results are string resource ids that onPostExecute shows directly.
			return R.string.log_no_sd_card;
		}

		// Check for SD card access
		if(Environment.MEDIA_MOUNTED_READ_ONLY.equals(storageState)) {
			return R.string.log_sd_card_read_only;
		}
		
		// Make data directory if it doesn't exist
		final String LOG_DIR_PATH = mDirectoryPath + File.separator + LOG_DIR_NAME + File.separator;
		File logDirectory = new File(LOG_DIR_PATH);
		boolean allOK = true;
		// Only plain files are removed here; a non-empty subdirectory would not be deleted by
		// File.delete.
		if(logDirectory.isDirectory()) {
			// Delete old files
			File[] children = logDirectory.listFiles();
			for(File child : children) {
				child.delete();
			}
		}
		else {
			// If mkdirs fails, allOK stays false and the method returns the generic failure
			// string.
			allOK = logDirectory.mkdirs();
		}
		
		int status = R.string.the_log_operation_failed;

		// Collect system logs
		if(allOK) {
			// File location
			mFilePath = LOG_DIR_PATH + LOG_NAME;
			// Delete old file if it's still there
			File delFile = new File(mFilePath); 
			delFile.delete();
			BufferedReader reader = null;
			BufferedWriter writer = null;
			try {
				// dump the whole logcat buffer with timestamps
				List<String> savingLogCmdList=new ArrayList<String>();

                // "-v time" adds timestamps. "-d" dumps the current buffer and exits, so the read
                // loop below reaches end of stream. "-s" silences the default filter, and "*:V"
                // then lets every tag through at verbose level.
                savingLogCmdList.add("logcat");
                savingLogCmdList.add("-v");
                savingLogCmdList.add("time");
                savingLogCmdList.add("-d");
                
                savingLogCmdList.add("-s");
                savingLogCmdList.add("*:V");

				String[] logcatCmd = savingLogCmdList.toArray(
						new String[savingLogCmdList.size()]);
				Process p=Runtime.getRuntime().exec(logcatCmd);
				
				reader = new BufferedReader(
						new InputStreamReader(p.getInputStream()));
				StringBuilder builder = new StringBuilder();
				String line;
				// The whole dump is held in memory and written in one call once logcat has
				// finished.
				while ((line = reader.readLine()) != null) {
				     builder.append(line).append('\n');
				}
				final File logFile = new File(mFilePath);
				writer = new BufferedWriter(new FileWriter(logFile));
				writer.write(builder.toString());
			}
			catch(IOException e) {
				// Failing to capture logcat is only logged; the zip is still attempted, so the run
				// can succeed without systemlog.txt.
				LogUtil.error(TAG, "Failed to obtain system logs");
			}
			finally {
				try {
					if (writer != null)
						writer.close();
					if (reader != null)
						reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// Create zip archive if possible
			try {
				// Copies the app's private files/logs directory into the log folder; the status
				// becomes SUCCESS only if the copy and the zip both finish without an IOException.
				copyAndZipFiles(mContext.getFilesDir() + "/logs/",LOG_DIR_PATH);
				status = SUCCESS;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return status;
	}
	
	
	
	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (mDialog != null) {
			mDialog.cancel();
		}

		// Unboxes result; any other value is treated as a resource id for the error text.
		if (result == SUCCESS) {
			sendEmail();
		} else {
			mErroContent = mResources.getString(result);
			createDialog(ERROR_DIALOG);
		}
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Runs on the UI thread before doInBackground starts, so the progress dialog is up for the
		// whole background step.
		createDialog(LOG_WAIT_DIALOG);
	}
}
