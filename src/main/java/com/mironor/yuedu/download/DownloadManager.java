/*
 * Holds the app-wide list of DownloadTasks that NetworkUtils and tests share.
 */
package com.mironor.yuedu.download;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {
    private static DownloadManager instance = null;
    private final List<DownloadTask> tasks = new ArrayList<DownloadTask>();

    /**
     * Returns null until the Context overload has created the instance.
     */
    public static DownloadManager getInstance() {
        return instance;
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * The live list, not a copy. Callers add tasks to it directly.
     */
    public List<DownloadTask> getTasks() {
        return tasks;
    }
}
