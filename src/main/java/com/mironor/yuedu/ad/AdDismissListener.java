/*
 * AdView.dismiss calls it at most once per view; destroy never does.
 */
package com.mironor.yuedu.ad;

public interface AdDismissListener {
    void onAdDismissed();
}
