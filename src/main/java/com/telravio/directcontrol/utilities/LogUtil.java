/*
 * Routes tagged messages by level to Android logcat and to a size-capped, rotating text file in
 * the app's files directory. The threshold comes from a shared-preference integer cached by the
 * LogLoader singleton. setLogLevel rewrites that preference and drops the cache, so the next log
 * call reads the new value. Each write builds one comma-separated line, then writeToFile appends
 * it or rolls log.txt over to numbered files first.
 */
package com.telravio.directcontrol.utilities;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.telravio.directcontrol.TelravioApplication;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public final class LogUtil {
	private static final int LOG_LEVEL_ERROR = 1;
	private static final int LOG_LEVEL_WARN = 2;
	private static final int LOG_LEVEL_INFO = 3;
	public static final int LOG_LEVEL_DEBUG = 4;
	private static final int LOG_LEVEL_VERBOSE = 5;
	private static final String LOG_FILE_NAME = "log.txt";
	private static final String LOG_SUB_DIR = "/logs/";
	private static final String TAG = "LogUtil";
	/**
	 * 1024 * 500 = 512000 bytes; a line is appended only while log.txt plus the line stays below
	 * this.
	 */
	private static final int LOG_FILE_SIZE = 1024 * 500;
	/**
	 * Ceiling for the stored file count; the rollover trace below keeps log_1.txt to log_5.txt
	 * next to log.txt.
	 */
	private static final int LOG_FILE_MAX_COUNT = 6;
	
	private static final class LogLoader{
		private static LogLoader mLogLoder = null;
		/**
		 * -1 is below every level constant, so while it holds isLoggable rejects all levels and
		 * nothing reaches the file.
		 */
		private int mCurrentLogLevel = -1;
		
		private LogLoader(){
			// Before the application is created (the log calls above allow for that) the level
			// stays unset; TelravioApplication.onCreate drops this cache through setLogLevel.
			if (TelravioApplication.getAppInstance() != null)
			mCurrentLogLevel = PreferenceManager.getDefaultSharedPreferences(TelravioApplication.getAppInstance())
					.getInt(PreferenceStringConstants.PREF_LOG_LEVEL, LOG_LEVEL_INFO);
		}
		
		/**
		 * Synchronized so concurrent first calls build a single instance, which reads the
		 * preference, defaulting to INFO (3).
		 */
		public synchronized static LogLoader getInstance(){
			if(mLogLoder == null)
				mLogLoder = new LogLoader();
			return mLogLoder;
		}
		
		/**
		 * Clearing the instance forces the next getInstance to read the preference again.
		 */
		public synchronized static void logLevelChange(){
			mLogLoder = null;
		}
		
		public int getCurrentLogLevel(){
			return mCurrentLogLevel;
		}
	}
	
	public static void debug(String tag, Exception e){
		debug(tag, e.getMessage());
	}
	
	public static void debug(String tag, String message){
		message = checkMessage(message);
		TelravioApplication app = TelravioApplication.getAppInstance();
		if(app == null){
			Log.w(TAG, "Application context returned null");
			Log.d(tag, message);
		}
		// Debug is the only level that both writes the file and echoes to logcat whenever the
		// level check passes.
		if(isLoggable(LOG_LEVEL_DEBUG, app)){
			writeToFile(buildStringMessage(message, tag, LOG_LEVEL_DEBUG), app);
			Log.d(tag, message);						
		}
	}
	
	public static void error(String tag, Exception e){
		error(tag, e.getMessage());
	}
	
	public static void error(String tag, String message){
		message = checkMessage(message);
		TelravioApplication app = TelravioApplication.getAppInstance();
		if(app == null){
			Log.w(TAG, "Application context returned null");
			Log.e(tag, message);
		}
		if(isLoggable(LOG_LEVEL_ERROR, app)){
			writeToFile(buildStringMessage(message, tag, LOG_LEVEL_ERROR), app);
		}
		// Here logcat output depends on the level being exactly DEBUG, so at the default INFO
		// errors go only to the file.
		if (LogLoader.getInstance().getCurrentLogLevel() == LOG_LEVEL_DEBUG) {
			Log.e(tag, message);						
		}
	}
	
	public static void info(String tag, Exception e){
		info(tag, e.getMessage());
	}
	
	public static void info(String tag, String message){
		message = checkMessage(message);
		TelravioApplication app = TelravioApplication.getAppInstance();
		if(app == null){
			Log.i(TAG, "Application context returned null");
			Log.i(tag, message);
		}
		if(isLoggable(LOG_LEVEL_INFO, app)){
			writeToFile(buildStringMessage(message, tag, LOG_LEVEL_INFO), app);
		}
		if (LogLoader.getInstance().getCurrentLogLevel() == LOG_LEVEL_DEBUG) {
			Log.i(tag, message);						
		}
	}
	
	public static boolean isLoggable(int level, Application app){
		// Lower numbers are more severe, from ERROR 1 to VERBOSE 5. With a current level of 3,
		// error, warning and info pass and debug (4) fails.
		return level <= LogLoader.getInstance().getCurrentLogLevel() ? true : false;
	}

			
	public static void setLogLevel(boolean enable) {
		// Get access to shared preferences
		SharedPreferences.Editor editor = PreferenceManager
				.getDefaultSharedPreferences(TelravioApplication.getAppInstance()).edit();
		// The cache is cleared before the new value is stored; commit writes it synchronously, so
		// a getInstance after this method returns sees it.
		LogLoader.logLevelChange();
		if (enable)
			editor.putInt(PreferenceStringConstants.PREF_LOG_LEVEL, LogUtil.LOG_LEVEL_DEBUG);
		else
			editor.putInt(PreferenceStringConstants.PREF_LOG_LEVEL, LogUtil.LOG_LEVEL_INFO);
		editor.commit();
	}
	
	public static void verbose(String tag, Exception e){
		verbose(tag, e.getMessage());
	}
	
	public static void verbose(String tag, String message){
		message = checkMessage(message);
		TelravioApplication app = TelravioApplication.getAppInstance();
		if(app == null){
			Log.w(TAG, "Application context returned null");
			Log.v(tag, message);
		}
		
		// Verbose goes only to the file and needs a level of 5 or more, which neither value stored
		// by setLogLevel reaches.
		if(isLoggable(LOG_LEVEL_VERBOSE, app)){
			writeToFile(buildStringMessage(message, tag, LOG_LEVEL_VERBOSE), app);
		}
	}
	
	public static void warning(String tag, Exception e){
		warning(tag, e.getMessage());
	}
	
	public static void warning(String tag, String message){
		message = checkMessage(message);
		TelravioApplication app = TelravioApplication.getAppInstance();
		if(app == null){
			Log.w(TAG, "Application context returned null");
			Log.w(tag, message);
		}
		if(isLoggable(LOG_LEVEL_WARN, app)){
			writeToFile(buildStringMessage(message, tag, LOG_LEVEL_WARN), app);
		}
		if (LogLoader.getInstance().getCurrentLogLevel() == LOG_LEVEL_DEBUG) {
			Log.w(tag, message);						
		}
	}
	
	
	private static String buildStringMessage(String message, String tag, int level){
		StringBuilder logMsg = new StringBuilder();
		switch(level){
		case LOG_LEVEL_DEBUG:
			logMsg.append('D');
			break;
		case LOG_LEVEL_VERBOSE:
			logMsg.append('V');
			break;
		case LOG_LEVEL_INFO:
			logMsg.append('I');
			break;
		case LOG_LEVEL_WARN:
			logMsg.append('W');
			break;
		case LOG_LEVEL_ERROR:
			logMsg.append('E');
			break;
		default:
			logMsg.append(' ');
			break;
		}
		logMsg.append(',');
		// The timestamp is formatted in UTC with milliseconds and a numeric zone offset.
		SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSSZ");
		simpleDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		logMsg.append(simpleDate.format(new Date()));
		logMsg.append(',');
		logMsg.append(tag);
		logMsg.append(',');
		logMsg.append(message);
		return logMsg.toString();
	}
	
	private static String checkMessage(String message){
		if(message == null)
			message = "the message from exception is null";
		return message;
	}
	
	/**
	 * Synchronized across the class so appends and renames from different threads do not
	 * interleave.
	 */
	private synchronized static void writeToFile(String message, TelravioApplication app){
		File dir = new File(app.getFilesDir() + LOG_SUB_DIR);
		File logFile = null;
		if (!dir.exists()) {
			dir.mkdirs();
		}
		logFile = new File(app.getFilesDir() + LOG_SUB_DIR + LOG_FILE_NAME);
		try {
			if (!logFile.exists()) {
				logFile.createNewFile();
			}
			// The length is compared in bytes from the platform default charset, to match the file
			// size on disk.
			if (logFile.length() + message.getBytes().length < LOG_FILE_SIZE) {
				BufferedWriter br = new BufferedWriter(new FileWriter(logFile, true));
				try {
					br.append(message);
					br.newLine();
				} finally {
					br.close();
				}
			} else {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
				// The count starts at 1 when unset and rises by one with each rollover until it
				// reaches the maximum.
				int number = prefs.getInt(PreferenceStringConstants.PREF_LOG_FILE_COUNT, 1);
				// The count reaches 6 only after log_1 to log_5 exist. At that point log_1 is
				// deleted and log_2 to log_5 each move down one number.
				if (number + 1 > LOG_FILE_MAX_COUNT) {
					new File(app.getFilesDir() + LOG_SUB_DIR + "log" + "_" + 1 + ".txt").delete();
					for (int i = 2; i < LOG_FILE_MAX_COUNT; i++) {
						new File(app.getFilesDir() + LOG_SUB_DIR + "log" + "_" + i + ".txt").renameTo(new File(app.getFilesDir()
								+ LOG_SUB_DIR + "log" + "_" + (i - 1) + ".txt"));
					}
					// number - 1 is 5 when the count is 6, so the full log.txt takes the slot that
					// was just freed.
					logFile.renameTo(new File(app.getFilesDir() + LOG_SUB_DIR + "log" + "_" + (number - 1) + ".txt"));
					// After the rename no log.txt exists, so the recursive call creates an empty
					// one and appends the line there.
					writeToFile(message, app);
				} else {
					SharedPreferences.Editor prefEditor = prefs.edit();
					prefEditor.putInt(PreferenceStringConstants.PREF_LOG_FILE_COUNT, (number + 1));
					// On the first rollover (count 1) log.txt becomes log_1.txt, and the stored
					// count becomes 2.
					logFile.renameTo(new File(app.getFilesDir() + LOG_SUB_DIR + "log" + "_" + (number) + ".txt"));
					writeToFile(message, app);
					prefEditor.commit();
				}
			}
		} catch (IOException e) {
			Log.w(TAG, "Error writing to log file ");
			e.printStackTrace();
		}
	}
	
	private LogUtil(){
		
	}
}
