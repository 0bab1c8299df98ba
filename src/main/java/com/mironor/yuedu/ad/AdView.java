package com.mironor.yuedu.ad;

import android.content.Context;
import android.os.Handler;

import com.mironor.yuedu.cache.BookRecord;
import com.mironor.yuedu.cache.ProgressListener;

/**
 * The ad on screen: a floating window holding AdContainerView.
 */
public class AdView implements ProgressListener {

    public AdView(Context context, BookRecord record, Handler handler, int position, AdDismissListener dismissListener,
                  float offsetX, float offsetY, int alpha, boolean interstitial, int state) {
    }

    public void show() {
    }

    public void resume() {
    }

    public void dismiss(int reason) {
    }

    public void destroy() {
    }

    public void updateLayout(float offsetX, float offsetY, int alpha) {
    }

    public float getOffsetX() {
        return 0;
    }

    public float getOffsetY() {
        return 0;
    }

    public void onProgress(int position) {
    }

    public void onComplete(int errorcode) {
    }
}
