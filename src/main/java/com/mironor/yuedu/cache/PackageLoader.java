/*
 * Loads ads of one type from the ad server and gets each one ready before handing it to the
 * listener. startLoading builds the request from the stored credentials, package name and device
 * info. It either runs the request on the caller's thread or submits it to a connection pool
 * shared by all loaders. onResult then parses the answer, installs the offline UI resources once,
 * and fetches each record's cover image. report posts every outcome to the main looper, so the
 * listener always runs on the main thread.
 */
package com.mironor.yuedu.cache;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.mironor.yuedu.loader.FileDownloader;
import com.mironor.yuedu.net.ConnectionPool;
import com.mironor.yuedu.net.HttpRequest;
import com.mironor.yuedu.net.HttpRequestTask;
import com.mironor.yuedu.net.RequestCallback;
import com.mironor.yuedu.net.RequestTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Asks the server for ads of one type (0 media, 8 interstitial, 5 exit-in), installs what each
 * needs (its image and the UI pack) and reports every record on the main thread: 3 when it is
 * ready, 4 on failure (with a null record when nothing came).
 */
public class PackageLoader implements RequestCallback {
    /**
     * Static, so every loader submits to one pool.
     */
    private static final ConnectionPool pool = new ConnectionPool();
    private final Context context;
    private final int type;
    private ResultListener listener;

    public PackageLoader(Context context, int type) {
        this.context = context.getApplicationContext();
        this.type = type;
    }

    public void attach(Context context, ResultListener listener) {
        this.listener = listener;
    }

    /**
     * With background false the request, onResult and the image downloads all run on the calling
     * thread. Only report switches to the main thread.
     */
    public void startLoading(boolean background) {
        String[] credentials = SettingsStore.loadCredentials(context);
        HttpRequestTask task = new HttpRequestTask(context, new HttpRequest(Constants.AD_URL + "?type=" + type
                + "&a=" + NetworkApi.escape(credentials[0]) + "&s=" + NetworkApi.escape(credentials[1])
                + "&c=" + NetworkApi.escape(context.getPackageName())
                + "&d=" + NetworkApi.escape(SettingsStore.getDeviceInfo(context)[0])));
        task.setCallback(this);
        if (background) {
            pool.submit(task);
        } else {
            task.run();
        }
    }

    /**
     * Any state other than 200, and any exception while reading or parsing, leaves records null.
     * That case is reported once as (null, 4).
     */
    public void onResult(RequestTask task, int state) {
        BookRecord[] records = null;
        try {
            if (state == 200) {
                byte[] answer = readAll(task.getResponseStream());
                // A first byte with its high bit set (negative as a Java byte) marks the answer as
                // a block signal rather than records. It sets the blocked flag and falls through
                // to the failure report.
                if (answer.length > 0 && answer[0] < 0) {
                    AppUtils.setBlocked(true);
                } else {
                    records = BookRecord.parseRecords(answer);
                }
            }
        } catch (Exception e) {
            records = null;
        }
        if (records == null || records.length == 0) {
            report(null, 4);
            return;
        }
        // The UI resources are installed once for the whole batch. When that fails, the && below
        // skips installImage and every record is reported 4.
        boolean uiReady = OfflineResourceManager.getInstance().installResources(context);
        for (BookRecord record : records) {
            report(record, uiReady && installImage(record) ? 3 : 4);
        }
    }

    /**
     * The record's image, saved where AdView reads it.
     */
    public static File imageFile(BookRecord record) {
        // The file name is the part of the cover URL after the last "/" plus ".dat". For example,
        // ".../img/a.png" for record 12 gives "a.png.dat" under adImageFolder + "12/".
        String name = record.cover.substring(record.cover.lastIndexOf("/") + 1) + ".dat";
        return new File(Environment.getExternalStorageDirectory() + "/" + Constants.adImageFolder
                + record.index + "/", name);
    }

    private boolean installImage(BookRecord record) {
        // A record without a cover needs no image and counts as installed.
        if (record.cover == null || record.cover.length() == 0) {
            return true;
        }
        File file = imageFile(record);
        // An image already on disk is reused, so repeated loads do not fetch it again.
        if (file.exists()) {
            return true;
        }
        HttpRequestTask task = new HttpRequestTask(context, new HttpRequest(record.cover));
        task.execute();
        // The state is read straight after execute. FileDownloader.save writes through a ".part"
        // file, so a broken fetch leaves no image behind.
        return task.getState() == 200 && FileDownloader.save(task.getResponseStream(), file);
    }

    private void report(final BookRecord record, final int state) {
        // The listener field is read when the Runnable runs, so a listener set by attach after
        // loading began still gets the result.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                if (listener != null) {
                    listener.onResult(context, record, state);
                }
            }
        });
    }

    /**
     * Reads the stream to its end and closes it. An empty body gives an empty array, which
     * onResult treats as no records.
     */
    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int len; (len = in.read(buf)) != -1; ) {
            out.write(buf, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Unpacks the zip file into dir; false when it cannot be read.
     */
    public static boolean unzip(String zip, String dir) {
        ZipInputStream in = null;
        try {
            in = new ZipInputStream(new FileInputStream(zip));
            byte[] buf = new byte[4096];
            // Directory entries only create folders. For file entries the parent folders are made
            // first, since entries may come before their directories.
            for (ZipEntry entry; (entry = in.getNextEntry()) != null; ) {
                File file = new File(dir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    for (int len; (len = in.read(buf)) != -1; ) {
                        out.write(buf, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
            // Any exception stops the unpacking and returns false. Entries written before it stay
            // on disk.
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (java.io.IOException ignored) {
            }
        }
    }
}
