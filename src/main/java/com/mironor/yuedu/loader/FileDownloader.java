/*
 * Downloads a file through its own connection pool and reports the result to a ProgressListener by
 * id. download builds the request, and its callback saves the response body to the target file
 * through save. The listener then gets that file, or null if the request or the write failed. The
 * callback runs from RequestTask.run, on the thread that runs the task. save is also used
 * directly, for example by PackageLoader for cover images.
 */
package com.mironor.yuedu.loader;

import android.content.Context;

import com.mironor.yuedu.net.ConnectionPool;
import com.mironor.yuedu.net.HttpRequest;
import com.mironor.yuedu.net.HttpRequestTask;
import com.mironor.yuedu.net.RequestCallback;
import com.mironor.yuedu.net.RequestTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Downloads a file in the background and tells the listener the file, or null on failure.
 */
public class FileDownloader {
    private static FileDownloader instance = null;
    /**
     * This pool belongs to the single FileDownloader and is separate from PackageLoader's pool.
     */
    private final ConnectionPool pool = new ConnectionPool();

    public static synchronized FileDownloader getInstance() {
        if (instance == null) {
            instance = new FileDownloader();
        }
        return instance;
    }

    public void download(Context context, String url, final int id, final ProgressListener listener, final File target) {
        HttpRequestTask task = new HttpRequestTask(context, new HttpRequest(url));
        task.setCallback(new RequestCallback() {
            public void onResult(RequestTask task, int state) {
                // A non-200 state skips save, so the response stream is left unread and the
                // listener gets null.
                File file = state == 200 && save(task.getResponseStream(), target) ? target : null;
                listener.onComplete(id, file);
            }
        });
        pool.submit(task);
    }

    /**
     * Writes the stream to target through a temporary file, so a broken download leaves no file.
     */
    public static boolean save(InputStream in, File target) {
        // The temporary file sits next to the target, so renameTo stays on the same file system.
        File temp = new File(target.getPath() + ".part");
        try {
            File parent = target.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(temp);
            try {
                byte[] buf = new byte[4096];
                for (int len; (len = in.read(buf)) != -1; ) {
                    out.write(buf, 0, len);
                }
            } finally {
                out.close();
                // Both streams are closed even when reading fails. The catch below then removes
                // the partial file.
                in.close();
            }
            // A failed rename returns false and no target is written.
            return temp.renameTo(target);
        } catch (Exception e) {
            temp.delete();
            return false;
        }
    }
}
