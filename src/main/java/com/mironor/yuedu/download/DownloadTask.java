package com.mironor.yuedu.download;

/**
 * The download of one APK.
 */
public class DownloadTask {
    private DownloadListener listener;

    public void execute() {
    }

    public int getState() {
        return 0;
    }

    public String getPackageName() {
        return "";
    }

    public String getNetwork() {
        return "";
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
