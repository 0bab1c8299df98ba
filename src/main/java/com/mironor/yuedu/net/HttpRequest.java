/*
 * Holds a request's URL, headers and parameters, and builds the form-encoded parameter string.
 * HttpRequestTask puts that string in the query for method 0 and in the POST body otherwise.
 */
package com.mironor.yuedu.net;

import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.codec.TextEncoder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class HttpRequest {

    private String url;

    /**
     * LinkedHashMap keeps keys in insertion order, which fixes their order in the body.
     */
    private Map params;

    private Map headers;

    private int method;
    
    private boolean encode;

    /**
     * 构造函数。
     * 
     * @param url
     */
    public HttpRequest(String url){
        this.url = url;
        // HttpRequestTask sends method 0 as GET and any other value as POST.
        this.method = 0;

        this.params = new LinkedHashMap();
        this.headers = new LinkedHashMap();
    }

    /**
     * 添加头部字段。
     * 
     * @param name
     * @param value
     */
    public void addHeader(String name, Object value) {
        headers.put(name, value);
    }
    
    /**
     * 获得头部字段。
     * 
     * @return
     */
    public Map getHeaders() {
        return headers;
    }
    
    public int getMethod() {
        return this.method;
    }

    public String getUrl() {
        return this.url;
    }

    /**
     * 获得请求主体字符串。
     * 
     * @return
     */
    public String getBody() {
        if (params.isEmpty()) {
            return "";
        }
        
        List pairs = new ArrayList();

        String name;
        Object value;
        for (Object key : params.keySet()) {
            name = (String) key;
            value = params.get(key);

            // Parameters with null values are left out entirely.
            if (value != null) {
                pairs.add(new BasicNameValuePair(name, value.toString()));
            }
        }

        String query = URLEncodedUtils.format(pairs, Constants.CHARSET);

        if (this.encode) {
            query = TextEncoder.encode(query);
        }

        return query;
    }

    public String toString() {
        String query = getBody();

        // For example, URL "/list" with parameters a=1 and b=null gives "/list?a=1". With only
        // null-valued parameters the body is empty and the bare URL is returned.
        if (query.equals("")) {
            return url;
        }
        else {
            return url + "?" + query;
        }
    }
}
