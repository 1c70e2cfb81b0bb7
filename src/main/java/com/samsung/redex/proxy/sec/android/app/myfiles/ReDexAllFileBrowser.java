package com.samsung.redex.proxy.sec.android.app.myfiles;

import com.samsung.redex.proxy.Log;
import com.sec.android.app.myfiles.AllFileBrowser;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ReDexAllFileBrowser {
	 static final String TAG = "ReDexAllFileBrowser";

	// PROXY METHOD MANUALLY DEFINED 
	public static void fill(AllFileBrowser allFileBrowser, File[] filelist)  {
		// following code is added to repopulate file lists When first time It is empty
		final File[] originalList = filelist;
		boolean invoked = false;
		
		try {
			Field f = allFileBrowser.getClass().getDeclaredField("mCurrentFolder");
			f.setAccessible(true);
			String filepath = (String) f.get(allFileBrowser);
			Log.d(TAG, "filepath is  "+ filepath);
			Log.d(TAG, "filelist length is {File[].length} "+ filelist.length);
			// Only an empty listing under /storage/emulated/0 is read again. A null filepath
			// throws here, and the list passed in goes to fill as it is.
			if(filepath.startsWith("/storage/emulated/0") && filelist.length==0)
			{ 
				File myFilesTemp= new File(filepath);
				// listFiles returns null if the folder can't be read. The length call then throws
				// and the browser's fill gets the list passed in.
				filelist = myFilesTemp.listFiles();
				Thread.currentThread().sleep(500);
				Log.d(TAG, "filepath after repopulated, new file path is "+ myFilesTemp.getAbsolutePath());
				Log.d(TAG, "filelist repopulated, length is {File[].length} "+ filelist.length);
				
				if(filelist.length==0 )
				{
					File myFilesTemp2= new File(".//"); 
					filelist = myFilesTemp2.listFiles();
					Log.d(TAG, "filepath repopulated second time, new file path is "+ myFilesTemp2.getAbsolutePath());
					Log.d(TAG, "filelist repopulated, length is {File[].length} "+ filelist.length);
					
				}

				// The folder is listed again whatever the fallback above found, so in this branch
				// the array passed on always comes from filepath.
				myFilesTemp= new File(filepath);
				filelist = myFilesTemp.listFiles();
				Log.d(TAG, "filepath after repopulated, new file path is "+ myFilesTemp.getAbsolutePath());
				Log.d(TAG, "filelist repopulated, length is {File[].length} "+ filelist.length);
			}

			for (int i=0; i<filelist.length; i++){
				  Log.d(TAG, "file name is " + filelist[i].getAbsolutePath());
			}
			
			// This calls the browser's own declared fill through reflection. If anything fails
			// before fill runs, the list passed in is handed to fill instead.
			Method method = allFileBrowser.getClass().getDeclaredMethod("fill",File[].class);
	        method.setAccessible(true);
	        invoked = true;
	        method.invoke(allFileBrowser, (Object) filelist);
		} catch (Exception e) {
	        Log.d(TAG, "Exception in calling method " + e);
	        if (!invoked) {
	        	try {
	        		Method method = AllFileBrowser.class.getDeclaredMethod("fill", File[].class);
	        		method.setAccessible(true);
	        		method.invoke(allFileBrowser, (Object) originalList);
	        	} catch (Exception e2) {
	        		Log.d(TAG, "Exception in calling method " + e2);
	        	}
	        }
	    }

	}
}
