// Stand-in for the Samsung browser's download listener, which only a Samsung
// device has; as the rewritten browser, it hands the download on to the download manager that
// the ReDex library gives out.
package com.sec.android.app.sbrowser;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;

public class SBrowserDownloadListener {
    static void onDownloadStartNoStream(Context context, String url, String userAgent, String contentDisposition,
            String mimeType, String contentLength, String fileName) {
        ((com.samsung.redex.proxy.app.DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE))
                .enqueue(new DownloadManager.Request(Uri.parse(url)).setMimeType(mimeType));
    }
}
