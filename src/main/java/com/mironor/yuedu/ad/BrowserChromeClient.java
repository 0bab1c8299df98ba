/*
 * Mirrors the page's load progress in the BrowserView's progress bar, hiding the bar at 100 and
 * showing it again below that.
 */
package com.mironor.yuedu.ad;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class BrowserChromeClient extends WebChromeClient {
    final BrowserView browser;

    BrowserChromeClient(BrowserView browser) {
        this.browser = browser;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        browser.progressBar.setProgress(newProgress);
        browser.progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }
}
