/*
 * Declares the single onDismiss callback for an ad being dismissed.
 */
package com.mironor.yuedu.ad;

public interface AdCallback {
    public void onDismiss();
}
