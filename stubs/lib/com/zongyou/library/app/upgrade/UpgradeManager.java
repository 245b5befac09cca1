// Stand-in for the zongyou library's UpgradeManager: enqueues the new APK with DownloadManager.
package com.zongyou.library.app.upgrade;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;

public class UpgradeManager {

    private UpgradeManager() {
    }

    /** Enqueues the download and returns its DownloadManager id. */
    public static long updgrade(Context context, Uri uri, String title, String description) {
        String name = uri.getLastPathSegment();
        if (name == null || name.length() == 0) {
            name = "upgrade.apk";
        }
        DownloadManager.Request request = new DownloadManager.Request(uri);
        request.setTitle(title);
        request.setDescription(description);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, name);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        return manager.enqueue(request);
    }
}
