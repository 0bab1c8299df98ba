package com.mironor.yuedu.net;

import android.content.Context;
import android.util.Log;

import com.mironor.yuedu.codec.ConfigKeys;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

/**
 * HTTP 请求任务。
 * 
 *
 */
public class HttpRequestTask extends RequestTask {

    private HttpClient client;

    private HttpUriRequest uriRequest;

    /**
     * 构造函数。
     * 
     * @param context
     * @param request
     */
    public HttpRequestTask(Context context, HttpRequest request) {
        super(context, request);
    }

    @Override
    public void execute() {
        // An inactive task is skipped without any change of state.
        if (!this.isActive()) {
            return;
        }

        // State -4 marks that no network was available, and no request is attempted.
        if (!this.isNetworkAvailable()) {
            this.setState(-4);
            return;
        }
        
        // Clears the previous error and moves to state -2 before the request is sent.
        this.setError(null);
        this.setState(-2);

        client = new DefaultHttpClient();

        float timeout = this.getTimeout();
        // The timeout is in seconds and the client wants milliseconds, e.g. 1.5 becomes 1500; zero
        // or less keeps the client defaults.
        if (timeout > 0) {
            client.getParams()
            .setParameter(CoreConnectionPNames.SO_TIMEOUT, (int) (timeout * 1000));
            
            client.getParams()
            .setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, (int) (timeout * 1000));
        }

        {
            ProxyConfig config = this.getProxy();
            if (config != null) {
                HttpHost proxy = new HttpHost(config.getHost(), config.getPort(), "http");
                client.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }
        }
        
        HttpRequest httpRequest = (HttpRequest) this.getRequest();
        uriRequest = null;
        // For method 0 the parameters go into the query string; any other method sends them as the
        // POST body.
        if (httpRequest.getMethod() == 0) {
            uriRequest = new HttpGet(httpRequest.toString());
        } else { // POST
            HttpPost httpPost = new HttpPost(httpRequest.getUrl());

            // 主体内容。
            try {
                String s = httpRequest.getBody();
                httpPost.setEntity(new StringEntity(s));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            uriRequest = httpPost;
        }

        // 头部字段。
        Map headers = httpRequest.getHeaders();
        for (Object key : headers.keySet()) {
            uriRequest.addHeader((String)key, headers.get(key).toString());
        }

        boolean ok = false;
        final int maxTries = 3;
        
        // Up to three attempts in all. A non-2xx status, or an exception, moves on to the next
        // attempt.
        for (int i=0; i<maxTries; i++)  {
            try {
                HttpResponse response = client.execute(uriRequest);

                int statusCode = response.getStatusLine().getStatusCode();
                Log.i(ConfigKeys.key, "connection status : " + statusCode);

                // 头部响应。
                HashMap responseHeaders = new HashMap();
                for (Header header : response.getAllHeaders()) {
                    responseHeaders.put(header.getName(), header.getValue());
                }
                this.setResponseHeaders(responseHeaders);

                // 响应流。 An answer with no body, such as 204, gives an empty stream.
                InputStream responseStream = response.getEntity() == null ? new ByteArrayInputStream(new byte[0])
                        : response.getEntity().getContent();
                this.setResponseStream(responseStream);

                // Any status whose text starts with "2" counts as success, e.g. 200 or 204. A failed
                // attempt's body is read off, so the connection is free for the next attempt.
                if (!(statusCode + "").startsWith("2")) {
                    EntityUtils.consume(response.getEntity());
                    continue;
                }

                ok = true;
            } catch(java.lang.OutOfMemoryError e) {
                // Out of memory is treated as a failure with no error object.
                this.setError(null);
                this.setState(-3);
            } catch(Exception e) {
                this.setError(e);
                this.setState(-3);
            }

            if (ok) {
                this.setState(200);
                break;
            }
        }
        
        // After three failed attempts the state ends at -3 and the client's connections are closed.
        if (!ok) {
            client.getConnectionManager().shutdown();
            this.setState(-3);
        }
    }

    @Override
    public void cancel() {
        // The shutdown below runs only when the task is active, as execute runs only then.
        if (!this.isActive()) {
            return;
        }

        // Aborting the request stops it and the client's own retries of it; shutting down the
        // connection manager closes any connection this client still has open.
        if (uriRequest != null) {
            uriRequest.abort();
        }
        if (client != null) {
            client.getConnectionManager().shutdown();
        }

        this.setResponseHeaders(null);
        this.setResponseStream(null);
        this.setError(null);

        this.setState(-3);
    }
}
