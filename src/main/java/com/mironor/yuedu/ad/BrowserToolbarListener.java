/*
 * Routes toolbar taps to BrowserView by the Integer tag on each button: 1 is back, 2 is forward, 3
 * is refresh and 4 is close.
 */
package com.mironor.yuedu.ad;

import android.view.View;

class BrowserToolbarListener implements View.OnClickListener {
    final BrowserView browser;

    BrowserToolbarListener(BrowserView browser) {
        this.browser = browser;
    }

    @Override
    public void onClick(View v) {
        // A null tag fails when the switch unboxes it. Any other unmatched value is ignored by the
        // default case.
        Integer tag = (Integer) v.getTag();
        switch (tag) {
            case 1:
                browser.onBackClick(v);
                break;
            case 2:
                browser.onForwardClick(v);
                break;
            case 3:
                browser.onRefreshClick(v);
                break;
            case 4:
                browser.onCloseClick(v);
                break;
            default:
                break;
        }
    }
}
