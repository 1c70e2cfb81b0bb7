/*
 * Records each wake lock's flags and reference-counting mode. For non-partial locks in two listed
 * container packages, it also drives a container service timer around acquire and release.
 * newWakeLock must run first, because it stores the WakeLockData under the lock's hash code, and
 * the WakeLock proxies and setReferenceCounted look that entry up. Acquiring stops the timer, with
 * the timeout when one is given, and releasing starts it again. Each call uses timer id 1 and a
 * fresh Binder token. Partial locks and acquires that fail leave the timer alone.
 */
package com.samsung.redex.proxy.os;

import android.content.Context;
import android.os.Binder;
import android.os.PowerManager;
import android.os.RemoteException;

import com.samsung.redex.proxy.Log;
import com.samsung.redex.proxy.ProxyClass;
import com.samsung.redex.proxy.ProxyMethod;
import com.samsung.redex.proxy.app.ReDexApplication;
import com.sec.knox.container.IEnterpriseContainerService;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@ProxyClass(value = "Landroid/os/PowerManager;")
public class ReDexPowerManager {

  private static String LOG_TAG = "ReDexPowerManager";
  private static boolean DEBUG = true;
  // wake lock data keyed by the wake lock's hash code
  private static Map<Integer, ReDexPowerManager.WakeLockData> locksAndFlags =
      Collections.synchronizedMap(new HashMap<Integer, ReDexPowerManager.WakeLockData>());

  /**
   * Timer calls happen only when the current context's package name is one of these prefixed
   * names. Other packages just get the normal wake lock behaviour.
   */
  private static final List<String> packageList =
      Arrays.asList("sec_container_1.com.sec.android.app.camera",
          "sec_container_1.com.sec.android.app.videoplayer");

  private static boolean isPartialLock(int flag) {
    return (flag & ~(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE))
        == PowerManager.PARTIAL_WAKE_LOCK;
  }

  /**
   * Per-lock record. Flags default to 0 and reference counting to true, which matches a fresh
   * WakeLock until setReferenceCounted changes it.
   */
  public static class WakeLockData {
    int mFlags = 0;
    boolean mRefCounted = true;

    int getFlags() {
      return mFlags;
    }

    boolean getRefCounted() {
      return mRefCounted;
    }

    void setFlags(int flag) {
      mFlags = flag;
    }

    void setRefCounted(boolean refCounted) {
      mRefCounted = refCounted;
    }
  }

  @ProxyClass(value = "Landroid/os/PowerManager$WakeLock;")
  public static class WakeLock {

    @ProxyMethod
    public static void acquire(PowerManager.WakeLock wakeLock, long timeout) {
      WakeLockData wakeLockData = locksAndFlags.get(wakeLock.hashCode());
      int flag = wakeLockData.getFlags();
      if (DEBUG) {
        Log.i(LOG_TAG, "WakeLock.acquire(timeout) flag: " + flag);
      }
      wakeLock.acquire(timeout);
      // Checking isHeld after acquiring keeps the service from being told about a lock that did
      // not take.
      if (!wakeLock.isHeld()) {
        if (DEBUG) {
          Log.i(LOG_TAG, "WakeLock.acquire(timeout) unsuccessful, ignore timer.");
        }
        return;
      }
      // The test ignores the ACQUIRE_CAUSES_WAKEUP and ON_AFTER_RELEASE modifier bits, so a
      // partial lock created with either of them still skips the timer.
      if (!isPartialLock(flag)) {
        Context context = ReDexApplication.getCurrentContext();
        IEnterpriseContainerService containerService = null;
        if (context != null) {
          containerService = (IEnterpriseContainerService) context.getSystemService(
              "container_service");
        }
        // A missing context or a missing container service skips the timer without any log line.
        if (containerService != null) {
          try {
            Binder token = new Binder();
            if (packageList.contains(context.getPackageName())) {
              containerService.stopTimerWithTimeOut(1, token, timeout);
            }
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
      } else {
        if (DEBUG) {
          Log.i(LOG_TAG, "WakeLock.acquire(timeout) PARTIAL_WAKE_LOCK, timer ignored.");
        }
      }
    }

    @ProxyMethod
    public static void acquire(PowerManager.WakeLock wakeLock) {
      WakeLockData wakeLockData = locksAndFlags.get(wakeLock.hashCode());
      int flag = wakeLockData.getFlags();
      if (DEBUG) {
        Log.i(LOG_TAG, "WakeLock.acquire() flag: " + flag);
      }
      // The state before acquiring is saved so the condition below can tell a first acquire from a
      // repeat.
      boolean held = wakeLock.isHeld();
      wakeLock.acquire();
      if (!wakeLock.isHeld()) {
        if (DEBUG) {
          Log.i(LOG_TAG, "WakeLock.acquire() unsuccessful, ignore timer.");
        }
        return;
      }
      boolean refCounted = wakeLockData.getRefCounted();
      // The condition reduces to refCounted, or not held before the call. So a second acquire of a
      // non-counted lock that is already held does not call stopTimer again.
      if ((refCounted) || (!held && !refCounted)) {
        if (!isPartialLock(flag)) {
          Context context = ReDexApplication.getCurrentContext();
          IEnterpriseContainerService containerService = null;
          if (context != null) {
            containerService = (IEnterpriseContainerService) context.getSystemService(
                "container_service");
          }
          if (containerService != null) {
            try {
              Binder token = new Binder();
              if (packageList.contains(context.getPackageName())) {
                containerService.stopTimer(1, token);
              }
            } catch (RemoteException e) {
              e.printStackTrace();
            }
          }
        } else {
          if (DEBUG) {
            Log.i(LOG_TAG, "WakeLock.acquire() PARTIAL_WAKE_LOCK, timer ignored.");
          }
        }
      }
    }

    @ProxyMethod
    public static void release(PowerManager.WakeLock wakeLock) {
      // flag starts at -1. If no WakeLockData exists, the lookup throws NullPointerException, the
      // real release is skipped, and the timer is still started, because -1 differs from
      // PARTIAL_WAKE_LOCK.
      int flag = -1;
      try {
        WakeLockData wakeLockData = locksAndFlags.get(wakeLock.hashCode());
        flag = wakeLockData.getFlags();
        if (DEBUG) {
          Log.i(LOG_TAG, "WakeLock.release() flag: " + flag);
        }
        wakeLock.release();
      } catch (NullPointerException e) {
        e.printStackTrace();
      }
      // Every release of a non-partial lock starts the timer, whatever reference count the lock
      // has left.
      if (!isPartialLock(flag)) {
        Context context = ReDexApplication.getCurrentContext();
        IEnterpriseContainerService containerService = null;
        if (context != null) {
          containerService = (IEnterpriseContainerService) context.getSystemService(
              "container_service");
        }
        if (containerService != null) {
          try {
            Binder token = new Binder();
            if (packageList.contains(context.getPackageName())) {
              containerService.startTimer(1, token);
            }
          } catch (RemoteException e) {
            e.printStackTrace();
          }
        }
      } else {
        if (DEBUG) {
          Log.i(LOG_TAG, "WakeLock.release() PARTIAL_WAKE_LOCK, timer ignored.");
        }
      }
    }

    @ProxyMethod
    public static void setReferenceCounted(PowerManager.WakeLock wakeLock, boolean value) {
      // The real lock is updated first, then the record, so later acquires read the same mode. The
      // put stores the same object again under the same key.
      wakeLock.setReferenceCounted(value);
      WakeLockData wakeLockData = locksAndFlags.get(wakeLock.hashCode());
      wakeLockData.setRefCounted(value);
      locksAndFlags.put(wakeLock.hashCode(), wakeLockData);
    }
  }

  @ProxyMethod
  public static PowerManager.WakeLock newWakeLock(PowerManager powerManager, int flags, String tag) {
    if (DEBUG) {
      Log.i(LOG_TAG, "newWakeLock flag: " + flags);
    }
    PowerManager.WakeLock wakeLock = powerManager.newWakeLock(flags, tag);
    WakeLockData wakeLockData = new WakeLockData();
    wakeLockData.setFlags(flags);
    // The record is keyed by this lock object's hash code, so the WakeLock proxies find it only
    // when they are given this same lock.
    locksAndFlags.put(wakeLock.hashCode(), wakeLockData);
    return wakeLock;
  }
}
