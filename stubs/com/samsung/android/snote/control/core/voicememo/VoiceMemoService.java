// Stand-in for the Samsung S Note app's class, which only a Samsung device has.
package com.samsung.android.snote.control.core.voicememo;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class VoiceMemoService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
