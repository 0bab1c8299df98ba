package com.mironor.yuedu.download;

/**
 * Called on the download's own thread, not on the main thread.
 */
public interface DownloadListener {
    /**
     * progress is the percentage done; the task's state is 0 once it has finished.
     */
    void onProgress(DownloadTask task, int progress);
}
