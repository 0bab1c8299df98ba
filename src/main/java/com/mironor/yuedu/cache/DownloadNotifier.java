/*
 * Turns download progress into a notification keyed by the record index. onProgress posts each
 * update to the handler. handleState shows a running progress notification until the task
 * finishes, then reports the finished status and opens the installer.
 */
package com.mironor.yuedu.cache;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.mironor.yuedu.download.DownloadListener;
import com.mironor.yuedu.download.DownloadTask;

public class DownloadNotifier implements DownloadListener {
    final Context context;
    final BookRecord record;
    final Handler handler;

    public DownloadNotifier(Context context, BookRecord record, Handler handler) {
        this.context = context;
        this.record = record;
        this.handler = handler;
    }

    public void onProgress(DownloadTask task, int progress) {
        // Posting moves each update onto the handler's thread, where updates run in the order they
        // were posted.
        handler.post(new CallbackRunnable(this, task, progress));
    }

    /**
     * Shows the progress; at the end reports status 9 and offers the APK to install.
     */
    void handleState(DownloadTask task, int progress) {
        // A task state other than 0, or progress below 100, counts as still running.
        if (task.getState() != 0 || progress < 100) {
            AppUtils.postNotification(context, android.R.drawable.stat_sys_download, record.author, record.index,
                    Notification.FLAG_ONGOING_EVENT, null, Constants.downloadingText + " " + progress + "%", progress, false);
            return;
        }
        int category = record.downloadState;
        PreferenceCache.syncStatus(context, record.index, AppUtils.computeCode(9, category), 9, category);
        Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(task.getFile()), "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        AppUtils.postNotification(context, android.R.drawable.stat_sys_download_done, record.author, record.index,
                Notification.FLAG_AUTO_CANCEL, install, Constants.downloadedText, 100, true);
        // The installer is started at once and also left in the finished notification, so it can
        // be opened again from there.
        context.startActivity(install);
    }
}
