// Stand-in for the media provider's scanner service of Samsung's framework, which only a Samsung device has.
package com.android.providers.media;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MediaScannerService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
