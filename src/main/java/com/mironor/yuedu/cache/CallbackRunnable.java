package com.mironor.yuedu.cache;

import com.mironor.yuedu.download.DownloadTask;

/**
 * Holds a notifier, a task and a progress value so that the handleState call can run later on
 * whichever thread executes this.
 */
class CallbackRunnable implements Runnable {

    final DownloadNotifier notifier;

    final DownloadTask downloadTask;

    final int progress;

    CallbackRunnable(DownloadNotifier notifier, DownloadTask downloadTask, int progress) {
        this.notifier = notifier;
        this.downloadTask = downloadTask;
        this.progress = progress;
    }

    // hands the task and progress back to the notifier on the thread that runs this
    @Override
    public void run() {

        notifier.handleState(downloadTask, progress);
    }
}
