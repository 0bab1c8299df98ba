package com.mironor.yuedu.cache;

import android.content.Context;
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
        handler.post(new CallbackRunnable(this, task, progress));
    }

    void handleState(DownloadTask task, int progress) {
    }
}
