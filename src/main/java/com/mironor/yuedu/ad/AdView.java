/*
 * Drives the ad window through four states. It is NEW until show adds it and SHOWN while added.
 * hide removes it to HIDDEN, and resume adds it back. After destroy or dismiss it is GONE, and no
 * call adds it again. Gravity comes from a position in a 3x3 grid, and offsets and alpha are kept
 * in the layout params. The params are pushed to the window manager whenever the window is shown.
 */
package com.mironor.yuedu.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.mironor.yuedu.ADMediaManager;
import com.mironor.yuedu.cache.BookRecord;
import com.mironor.yuedu.cache.PackageLoader;
import com.mironor.yuedu.cache.ProgressListener;
import com.mironor.yuedu.codec.FileDrawableLoader;

/**
 * The ad on screen: a floating window holding AdContainerView. Over an Activity the window
 * belongs to it, so a page started on top covers the ad; otherwise it is an overlay. The
 * interstitial (shown over the application context) leaves the screen while its detail page is
 * open; ExitRunnable's resumeAd brings it back.
 */
public class AdView implements ProgressListener, View.OnTouchListener {
    /**
     * Adds happen only from NEW or HIDDEN and removes only from SHOWN, so the window manager never
     * gets the container twice or a remove for a view it does not hold.
     */
    private static final int NEW = 0, SHOWN = 1, HIDDEN = 2, GONE = 3;
    private static final int[] HORIZONTAL = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
    private static final int[] VERTICAL = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};

    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private final AdContainerView container;
    private final AdDismissListener dismissListener;
    private int state = NEW;
    private float downX, downY;
    private int startX, startY;

    public AdView(Context context, BookRecord record, Handler handler, int position, AdDismissListener dismissListener,
                  float offsetX, float offsetY, int alpha, boolean interstitial, int state) {
        this.dismissListener = dismissListener;
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Positions run from 0 to 8; any other value except RANDOM falls outside the gravity
        // tables below.
        if (position == ADMediaManager.RANDOM) {
            position = (int) (Math.random() * 9);
        }
        // position / 3 picks the column and position % 3 the row: 5 gives CENTER_HORIZONTAL |
        // BOTTOM, and 0 gives LEFT | TOP.
        params.gravity = HORIZONTAL[position / 3] | VERTICAL[position % 3];
        params.type = context instanceof Activity ? WindowManager.LayoutParams.TYPE_APPLICATION
                : WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        // Not focusable, so keys and input focus stay with the window underneath.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.TRANSLUCENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.x = (int) offsetX;
        params.y = (int) offsetY;
        // alpha runs from 0 to 255 and is scaled to the window's 0 to 1 range, so 128 gives about
        // 0.5; the container gets the raw level as well.
        params.alpha = alpha / 255f;
        // The state argument goes only to the container; this object's own state field starts at
        // NEW whatever is passed.
        container = new AdContainerView(context, record, handler, this, null, alpha, interstitial, false,
                FileDrawableLoader.getFileDrawable(context, PackageLoader.imageFile(record).getPath()), state) {
            public void openAdActivity() {
                if (interstitial) {
                    hide();
                }
                super.openAdActivity();
            }
        };
        container.setOnTouchListener(this);
    }

    public void show() {
        if (state == NEW) {
            windowManager.addView(container, params);
            state = SHOWN;
        }
    }

    public void resume() {
        if (state == HIDDEN) {
            windowManager.addView(container, params);
            state = SHOWN;
        }
    }

    void hide() {
        if (state == SHOWN) {
            windowManager.removeView(container);
            state = HIDDEN;
        }
    }

    /**
     * Only the first call tells the listener, since later calls find the state GONE; destroy alone
     * never tells it.
     */
    public void dismiss(int reason) {
        if (state != GONE) {
            destroy();
            if (dismissListener != null) {
                dismissListener.onAdDismissed();
            }
        }
    }

    public void destroy() {
        // A HIDDEN container is already out of the window manager, so only a SHOWN one needs
        // removing.
        if (state == SHOWN) {
            windowManager.removeView(container);
        }
        state = GONE;
    }

    public void updateLayout(float offsetX, float offsetY, int alpha) {
        params.x = (int) offsetX;
        params.y = (int) offsetY;
        params.alpha = alpha / 255f;
        container.setAlphaLevel(alpha);
        // New offsets and alpha are kept even while the window is not shown and take effect on the
        // next show or resume.
        if (state == SHOWN) {
            windowManager.updateViewLayout(container, params);
        }
    }

    public float getOffsetX() {
        return params.x;
    }

    public float getOffsetY() {
        return params.y;
    }

    /**
     * Dragging the ad moves its window; x and y count from the edge the gravity names, so they
     * grow against the finger on the right and bottom.
     */
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getRawX();
            downY = event.getRawY();
            startX = params.x;
            startY = params.y;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // With RIGHT gravity, a finger moving 30 px right makes x 30 smaller; since x counts
            // from the right edge, the window follows the finger.
            int signX = (params.gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.RIGHT ? -1 : 1;
            int signY = (params.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM ? -1 : 1;
            params.x = startX + signX * (int) (event.getRawX() - downX);
            params.y = startY + signY * (int) (event.getRawY() - downY);
            if (state == SHOWN) {
                windowManager.updateViewLayout(container, params);
            }
        }
        return true;
    }

    public void onProgress(int position) {
    }

    public void onComplete(int errorcode) {
        // Any other code leaves the ad on screen.
        if (errorcode == 1) {
            dismiss(errorcode);
        }
    }
}
