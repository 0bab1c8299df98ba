/*
 * Base class for requests run by a connection pool. A subclass implements execute and cancel and
 * fills in the state, stream and headers through the setters. run executes the request and then
 * passes the final state to the callback, on the same thread. It also offers the system proxy and
 * a network check built on NetworkUtils.getNetworkType.
 */
package com.mironor.yuedu.net;

import android.content.Context;

import com.mironor.yuedu.cache.NetworkUtils;

import java.io.InputStream;
import java.util.Map;

/**
 * A request run by the ConnectionPool. States: -1 queued, -2 running, 200 done, -3 failed, -4 no
 * network. The callback is told once, with the final state, after execute.
 */
public abstract class RequestTask {
    private Context context;
    private Object request;
    private int state;
    private Exception error;
    private InputStream responseStream;
    private Map responseHeaders;
    /**
     * The default timeout is 10. No setter is shown here.
     */
    private float timeout = 10;
    private boolean active = true;
    private RequestCallback callback;

    public RequestTask(Context context, Object request) {
        this.context = context;
        this.request = request;
    }

    public abstract void execute();

    public abstract void cancel();

    /**
     * Runs execute and then tells the callback the state it ended in.
     */
    public void run() {
        // Calling execute directly, as DownloadTask and PackageLoader do, skips the callback. Only
        // run notifies it.
        execute();
        if (callback != null) {
            callback.onResult(this, state);
        }
    }

    public Object getRequest() {
        return request;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setError(Exception error) {
        this.error = error;
    }

    public InputStream getResponseStream() {
        return responseStream;
    }

    public void setResponseStream(InputStream responseStream) {
        this.responseStream = responseStream;
    }

    public Map getResponseHeaders() {
        return responseHeaders;
    }

    public void setResponseHeaders(Map responseHeaders) {
        this.responseHeaders = responseHeaders;
    }

    public float getTimeout() {
        return timeout;
    }

    public boolean isActive() {
        return active;
    }

    public void setCallback(RequestCallback callback) {
        this.callback = callback;
    }

    public ProxyConfig getProxy() {
        // The system properties are read again on every call, so a changed proxy setting takes
        // effect on the next request.
        return ProxyConfig.fromSystem();
    }

    public boolean isNetworkAvailable() {
        // Any connected network, Wi-Fi or mobile, counts. Only "" from getNetworkType means no
        // network.
        return NetworkUtils.getNetworkType(context).length() > 0;
    }
}
