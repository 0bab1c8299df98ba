/*
 * A single instance, made from the application context on the first request, builds report URLs
 * and sends them. Each public method adds its own parameters and names the queue index, 0 to 4.
 * send passes that index to PreferenceCache.appendValue when sending fails.
 */
package com.mironor.yuedu.cache;

import android.content.Context;

import com.mironor.yuedu.net.HttpRequest;
import com.mironor.yuedu.net.HttpRequestTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Sends queued reports to the server. Each call sends the drained queue text with its code; when
 * sending fails the text goes back into the queue it came from.
 */
public class NetworkApi {
    private static NetworkApi instance = null;
    private final Context context;

    private NetworkApi(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot make two instances; contexts passed after the first are
     * ignored.
     */
    public static synchronized NetworkApi getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkApi(context);
        }
        return instance;
    }

    public boolean reportWithCount(String text, int code, int count) {
        return send(text, code, 0, "&n=" + count);
    }

    public boolean reportWithExtra(String text, int code, String extra) {
        return send(text, code, 1, "&e=" + escape(extra));
    }

    public boolean reportWithExtraAndCount(String text, int code, String extra, int count) {
        return send(text, code, 2, "&e=" + escape(extra) + "&n=" + count);
    }

    public boolean report(String text, int code) {
        return send(text, code, 3, "");
    }

    public boolean reportWithFallback(String text, int code, boolean fallback) {
        return send(text, code, 4, "&f=" + (fallback ? 1 : 0));
    }

    private boolean send(String text, int code, int queue, String extra) {
        // For example, report("x", 209) requests REPORT_URL?code=209&data=x&a=<app id>&d=<device
        // info>, with each value URL-encoded.
        HttpRequestTask task = new HttpRequestTask(context, new HttpRequest(Constants.REPORT_URL + "?code=" + code
                + "&data=" + escape(text) + extra + "&a=" + escape(AppUtils.getClientId(context))
                + "&d=" + escape(SettingsStore.getDeviceInfo(context)[0])));
        // The task is run directly and its state is read right after; only a state of 200 counts
        // as sent.
        task.run();
        if (task.getState() == 200) {
            return true;
        }
        PreferenceCache.appendValue(context, text, queue);
        return false;
    }

    static String escape(String value) {
        try {
            // A null value becomes empty; URLEncoder turns spaces into + and other unsafe
            // characters into %XX.
            return URLEncoder.encode(value == null ? "" : value, Constants.CHARSET);
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }
}
