package com.mironor.yuedu.loader;

import java.io.File;

public interface ProgressListener {
    /**
     * id is the value given to FileDownloader.download.
     */
    void onProgress(int id, int progress);

    /**
     * file is null when the download failed.
     */
    void onComplete(int id, File file);
}
