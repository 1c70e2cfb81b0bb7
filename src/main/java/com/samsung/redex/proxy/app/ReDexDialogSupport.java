/*
 * Builds full-screen dialogs and pushes password status values by loading a class from a separate
 * resources package at run time and calling its static methods through reflection. getDialog and
 * setStatus follow the same steps: create a package context for resourcePackage with its code
 * included, load RESOURCE_CLASS_NAME through that context's class loader, look the method up by
 * name and parameter types, then invoke it with a null receiver. getDialog calls the layout method
 * twice, once for a title view and once for the caller's layout, and returns both inside a
 * ReDexDialogWrapper. Failures are printed and become a null return or a silent no-op.
 */
package com.samsung.redex.proxy.app;

import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;

import com.samsung.redex.proxy.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReDexDialogSupport
{

	/**
	 * Used both to create the foreign context and as the prefix of the loaded class name,
	 * resourcePackage + "." + RESOURCE_CLASS_NAME.
	 */
	private static String resourcePackage = "com.samsung.redex.resources";
	private static String LOG_TAG = "ReDexDialogSupport";
	private static final String RESOURCE_CLASS_NAME = "ReDexEnterpriseResources";
	private static final String GET_RESOURCE_METHOD = "getDialogLayout";
	private static final String SET_PASSWORD_STATUS_METHOD = "setPasswordStatus";

	/**
	 * The one listener receives clicks from both the Ok and the Cancel button, so it must tell
	 * them apart by the which argument; a null result means the package, class or method could not
	 * be reached.
	 */
	public static ReDexDialogWrapper getDialog(final Context context, final DialogInterface.OnClickListener onClick_Listener, final int idLayout)
	{
		Log.i(LOG_TAG, "getDialog " + idLayout);
		FullScreenDialog fsDialog = null;
		View dialogView = null;
		Context resourceContext = null;
		try
		{
			// CONTEXT_INCLUDE_CODE is what lets getClassLoader on the returned context load
			// classes from that package; a missing package ends the method with null.
			resourceContext = context.createPackageContext(resourcePackage,
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return null;
		}
		Log.i(LOG_TAG, "Context for " + resourcePackage + " is null? "
				+ (resourceContext == null));

		if (resourceContext != null)
		{
			Class dialogCreatorClazz = null;
			try
			{
				// The class lives in the other package, so it must come from that context's
				// loader; on failure the class stays null and the method falls through to return
				// null.
				dialogCreatorClazz = resourceContext.getClassLoader().loadClass(resourcePackage + "." + RESOURCE_CLASS_NAME);
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			Log.i(LOG_TAG, "dialogCreatorClazz is null? " + (dialogCreatorClazz == null));
			if (dialogCreatorClazz != null)
			{
				try
				{

					final Method m2;
					// The parameter type is the boxed Integer, so the target must declare Integer
					// rather than int; getDeclaredMethod throws NoSuchMethodException instead of
					// returning null when nothing matches.
					m2 = dialogCreatorClazz.getDeclaredMethod(GET_RESOURCE_METHOD, Context.class, Integer.class);
					if (m2 != null)
					{
						final Object resourceobject;

						final int idTitle = 6;
						// The receiver is null because the method is static; the int 6 is
						// autoboxed to Integer to fit the signature and the result is cast to View
						// for the dialog's title.
						resourceobject = m2.invoke(null, resourceContext, idTitle);
						View titleView = null;
						titleView = (View) resourceobject;
						fsDialog = new FullScreenDialog(context, titleView);
						fsDialog.setPositiveButton("Ok", onClick_Listener);
						fsDialog.setNegativeButton("Cancel", onClick_Listener);
					}
					else
					{
						return null;
					}

					final Object resourceobject2;
					// The same method is called again with the caller's layout id to get the body
					// view, which is set after the buttons exist.
					resourceobject2 = m2.invoke(null, resourceContext, idLayout);

					dialogView = (View) resourceobject2;
					fsDialog.setView(dialogView);
					// With cancelable off, back presses and outside touches do not dismiss it, so
					// the dialog closes only through its buttons.
					fsDialog.setCancelable(false);

				}
				catch (IllegalArgumentException e1)
				{
					e1.printStackTrace();
				}
				catch (IllegalAccessException e1)
				{
					e1.printStackTrace();
				}
				catch (InvocationTargetException e1)
				{
					e1.printStackTrace();
				}
				catch (NoSuchMethodException e1)
				{
					e1.printStackTrace();
				}

				ReDexDialogWrapper dialogInfo = new ReDexDialogWrapper();
				dialogInfo.dialog = fsDialog;
				dialogInfo.view = dialogView;
				// The wrapper is always built, but it is handed back only when a dialog was
				// created.
				if (fsDialog != null)
				{
					return dialogInfo;
				}
				else
				{
					Log.i(LOG_TAG, "fsDialog is null");
					return null;
				}
			}
		}
		return null;
	}

	/**
	 * Each int is autoboxed to Integer to match the reflected signature; nothing is returned, so a
	 * failure is visible only in the printed stack trace.
	 */
	public static void setStatus(final Context context, int idLayout,
			int iCurrentMinSpecialCharacter, int iMinimumSpecialCharactersNeeded)
	{
		Log.i(LOG_TAG, "setPasswordStatus id:" + idLayout + " errorCode:" + iCurrentMinSpecialCharacter + " length:"
				+ iMinimumSpecialCharactersNeeded);
		Class dialogCreatorClazz = null;
		Context resourceContext = null;
		try
		{
			resourceContext = context.createPackageContext(resourcePackage,
					Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
		}
		catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
			return;
		}
		Log.i(LOG_TAG, "Context for " + resourcePackage + " is null? "
				+ (resourceContext == null));
		if (resourceContext != null)
		{
			try
			{
				dialogCreatorClazz = resourceContext.getClassLoader()
						.loadClass(
								resourcePackage + "." + RESOURCE_CLASS_NAME);
			}
			catch (ClassNotFoundException e)
			{
				e.printStackTrace();
			}
			Log.i(LOG_TAG,
					"dialogCreatorClazz is null? " + (dialogCreatorClazz == null));
			if (dialogCreatorClazz != null)
			{
				try
				{

					Log.i(LOG_TAG, "setPasswordStatus about to call getDeclaredMethods");
					dialogCreatorClazz.getDeclaredMethods();
					// Context followed by three Integer parameters; the call below passes the
					// three ints in the same order they arrive.
					final Method m2 = dialogCreatorClazz.getDeclaredMethod(
							SET_PASSWORD_STATUS_METHOD, Context.class, Integer.class,
							Integer.class, Integer.class);
					Log.i(LOG_TAG, "setPasswordStatus dialogCreatorClazz getting called");
					if (m2 != null)
					{
						Log.i(LOG_TAG, "setPasswordStatus invoke getting called");
						// Null receiver because the target is static; an exception thrown inside
						// it arrives wrapped in InvocationTargetException.
						m2.invoke(null, resourceContext, idLayout,
								iCurrentMinSpecialCharacter,
								iMinimumSpecialCharactersNeeded);
						Log.i(LOG_TAG, "setPasswordStatus invoke getting called with parameters");
					}
				}
				catch (IllegalArgumentException e1)
				{
					e1.printStackTrace();
				}
				catch (IllegalAccessException e1)
				{
					e1.printStackTrace();
				}
				catch (InvocationTargetException e1)
				{
					e1.printStackTrace();
				}
				catch (NoSuchMethodException e1)
				{
					e1.printStackTrace();
				}
			}
		}
	}
}
