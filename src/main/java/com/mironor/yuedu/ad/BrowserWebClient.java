package com.mironor.yuedu.ad;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class BrowserWebClient extends WebViewClient {
    final BrowserView browser;

    BrowserWebClient(BrowserView browser) {
        this.browser = browser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.endsWith(".apk")) {
            browser.openApkDownload(url);
            return false;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }
}
