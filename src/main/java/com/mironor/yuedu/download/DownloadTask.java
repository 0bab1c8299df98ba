/*
 * Downloads one APK from a URL into the download folder on external storage, on a new thread per
 * execute. download sends a Range request from the current file length. It accepts a 200 answer
 * with or without Content-Range, writes from the right offset with a RandomAccessFile, and reports
 * percentages to the listener. run stores the result code and reports 100 only after a full
 * success. The network type is recorded at each execute.
 */
package com.mironor.yuedu.download;

import android.content.Context;
import android.os.Environment;

import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.cache.NetworkUtils;
import com.mironor.yuedu.net.HttpRequest;
import com.mironor.yuedu.net.HttpRequestTask;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.Map;
import java.util.TreeMap;

/**
 * The download of one APK into the download folder. States: -1 not run, -2 running, 0 finished,
 * -3 failed. Each execute goes on from the bytes already on disk.
 */
public class DownloadTask implements Runnable {
    private final Context context;
    private final String url;
    private final String name;
    /**
     * These are volatile because execute and the listener setter run on the caller's thread while
     * run reads them on the download thread.
     */
    private volatile DownloadListener listener;
    private volatile int state = -1;
    private volatile boolean running = false;
    /**
     * The network type when the last execute began, or "" before any.
     */
    private String network = "";

    public DownloadTask(Context context, String url, String name) {
        this.context = context;
        this.url = url;
        this.name = name;
    }

    /**
     * Starts the download in the background; does nothing while it runs.
     */
    public void execute() {
        if (running) {
            return;
        }
        running = true;
        // The state becomes running before the thread starts, so getState never shows a stale
        // result once execute returns.
        state = -2;
        network = NetworkUtils.getNetworkType(context);
        new Thread(this).start();
    }

    public void run() {
        state = download();
        running = false;
        // 100 is sent only here, after success. The loop in download sends only values below 100.
        if (state == 0 && listener != null) {
            listener.onProgress(this, 100);
        }
    }

    private int download() {
        File file = getFile();
        file.getParentFile().mkdirs();
        // The file length is the resume point. A missing file gives 0 and no Range header.
        long offset = file.length();
        HttpRequest request = new HttpRequest(url);
        if (offset > 0) {
            request.addHeader("Range", "bytes=" + offset + "-");
        }
        HttpRequestTask http = new HttpRequestTask(context, request);
        http.execute();
        // header names are matched ignoring case, as HTTP has them
        Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
        if (http.getResponseHeaders() != null) {
            headers.putAll(http.getResponseHeaders());
        }
        if (http.getState() != 200) {
            // a range past the end is answered "bytes */N": the file on disk is whole
            return offset > 0 && ("bytes */" + offset).equals(headers.get("Content-Range")) ? 0 : -3;
        }
        if (headers.get("Content-Range") == null) {
            offset = 0; // the whole file came back
        }
        String length = headers.get("Content-Length");
        // Content-Length counts only the bytes sent. With 10000 bytes on disk and a Content-Length
        // of 30960, total is 40960.
        long total = length == null ? -1 : offset + Long.parseLong(length.trim());
        InputStream in = http.getResponseStream();
        RandomAccessFile out = null;
        try {
            out = new RandomAccessFile(file, "rw");
            // setLength cuts the file at the offset. When the server sends the whole file (offset
            // 0), stale bytes from an earlier attempt are dropped.
            out.setLength(offset);
            out.seek(offset);
            long done = offset;
            int last = -1;
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) != -1;) {
                out.write(buf, 0, n);
                done += n;
                // An unknown total gives 0 each time, so only one progress call is made. With a
                // total of 40960, reaching 20480 bytes gives 50.
                int percent = total > 0 ? (int) (done * 100 / total) : 0;
                // Only changed values are sent, so a percentage is reported at most once.
                if (percent != last && percent < 100 && listener != null) {
                    last = percent;
                    listener.onProgress(this, percent);
                }
            }
            // A stream that ends short of the announced total is a failure. The bytes written so
            // far stay on disk for the next resume.
            return total < 0 || done == total ? 0 : -3;
        } catch (IOException e) {
            return -3;
        } finally {
            try {
                in.close();
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    public File getFile() {
        // The path depends only on the name, so a new task for the same name resumes the same
        // file.
        return new File(Environment.getExternalStorageDirectory(), Constants.downloadFolder + "/" + name);
    }

    public int getState() {
        return state;
    }

    public String getPackageName() {
        return name;
    }

    public String getNetwork() {
        return network;
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }
}
