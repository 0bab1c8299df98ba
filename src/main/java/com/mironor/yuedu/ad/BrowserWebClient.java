package com.mironor.yuedu.ad;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mironor.yuedu.cache.Constants;

/**
 * Decides where navigations from the detail page are opened.
 */
class BrowserWebClient extends WebViewClient {
    final BrowserView browser;

    BrowserWebClient(BrowserView browser) {
        this.browser = browser;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // An .apk, or a page that is not the ad server's, goes to an app that opens it: the cweb
        // bridge is for the server's own pages.
        if (url.endsWith(".apk") || !url.startsWith(Constants.SERVER + "/")) {
            browser.openExternally(url);
            return true;
        }
        // Server pages return false here, so the WebView loads them in place.
        return super.shouldOverrideUrlLoading(view, url);
    }
}
