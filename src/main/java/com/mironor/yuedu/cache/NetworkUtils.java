/*
 * Finds the current network type and starts or resumes APK downloads for ad records.
 * getNetworkType asks the system for the active network and returns "wifi", "mobile" or an empty
 * string when nothing is connected. startDownload saves the record to TaskStore first. It then
 * reuses the DownloadManager task whose file name carries the record's index, or creates and
 * registers a new one, and runs it with a DownloadNotifier as listener.
 */
package com.mironor.yuedu.cache;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;

import com.mironor.yuedu.download.DownloadManager;
import com.mironor.yuedu.download.DownloadTask;

public class NetworkUtils {
    /**
     * "wifi" on wifi, "mobile" on another network, "" without one.
     */
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no ConnectivityManager there is no info, so the result is the same empty string as
        // with no network.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /**
     * Downloads record.link and keeps the record in TaskStore under its category,
     * record.downloadState; without external storage nothing happens.
     */
    public static void startDownload(Context context, BookRecord record, Handler handler, boolean wifiOnly,
                                     boolean silent) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return;
        }
        // The application context is kept from here on, because the task and its notifier outlive
        // the calling screen.
        context = context.getApplicationContext();
        // The record is stored before the download starts, so it stays in its category even if the
        // download fails.
        TaskStore.save(context, record, record.downloadState);
        DownloadManager manager = DownloadManager.getInstance(context);
        DownloadTask task = null;
        // Tasks are matched by the index parsed from their file name ("ad" + index + ".apk"). The
        // loop does not break, so the last match is used.
        for (DownloadTask t : manager.getTasks()) {
            if (AppUtils.parseId(t.getPackageName()) == record.index) {
                task = t;
            }
        }
        if (task == null) {
            task = new DownloadTask(context, record.link, "ad" + record.index + ".apk");
            manager.getTasks().add(task);
        }
        // The listener is replaced on every call, so a reused task reports to this record and
        // handler.
        task.setListener(new DownloadNotifier(context, record, handler));
        // execute returns at once if the task is already running, so a second click adds no second
        // download.
        task.execute();
    }
}
