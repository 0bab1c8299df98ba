package com.mironor.yuedu.cache;

import com.mironor.yuedu.download.DownloadTask;

class CallbackRunnable implements Runnable {

    final DownloadNotifier task;

    final DownloadTask downloadTask;

    final int position;

    CallbackRunnable(DownloadNotifier notifier, DownloadTask downloadTask, int position) {
        this.task = notifier;
        this.downloadTask = downloadTask;
        this.position = position;
    }

    // hands the task and position back to the notifier on the thread that runs this
    @Override
    public void run() {

        task.handleState(downloadTask, position);
    }
}
