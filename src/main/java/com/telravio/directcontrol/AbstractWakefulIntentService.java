package com.telravio.directcontrol;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.samsung.redex.proxy.app.ReDexIntentService;
import com.samsung.redex.proxy.content.ReDexContext;

/**
 * An IntentService that keeps the device awake while doWakefulWork runs. The static lock is
 * taken before the service is started (startWakefulService, acquireStaticLock), or on arrival
 * when the service was started without it (by an alarm or a plain startService), and released
 * after each intent.
 */
public abstract class AbstractWakefulIntentService extends ReDexIntentService {
	private static final String LOCK_NAME = "com.telravio.directcontrol.AbstractWakefulIntentService";
	private static PowerManager.WakeLock lockStatic = null;

	/**
	 * Set true as each intent's work starts; a step that fails sets it false so the steps after
	 * it are skipped, and Clean.unenroll clears it to stop a running task.
	 */
	public static volatile boolean mContinueWithTask = true;

	public AbstractWakefulIntentService(String name) {
		super(name);
	}

	protected abstract void doWakefulWork(Intent intent);

	public static void startWakefulService(Context context, Intent intent) {
		acquireStaticLock(context);
		ReDexContext.startService(context, intent);
	}

	public static void acquireStaticLock(Context context) {
		getLock(context).acquire();
	}

	private static synchronized PowerManager.WakeLock getLock(Context context) {
		if (lockStatic == null) {
			PowerManager mgr = (PowerManager) ReDexContext.getSystemService(context.getApplicationContext(),
					Context.POWER_SERVICE);
			lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME);
			lockStatic.setReferenceCounted(true);
		}
		return lockStatic;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		PowerManager.WakeLock lock = getLock(this);
		if (!lock.isHeld() || (flags & START_FLAG_REDELIVERY) != 0) {
			lock.acquire();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		try {
			mContinueWithTask = true;
			doWakefulWork(intent);
		} finally {
			PowerManager.WakeLock lock = getLock(this);
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}
}
