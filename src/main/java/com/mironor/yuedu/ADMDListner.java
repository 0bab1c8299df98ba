/*
 * Callbacks that report to the host app when the media ad shows, closes or loads, when a tracked
 * install is seen, and when an exit flow finishes.
 */
package com.mironor.yuedu;

public interface ADMDListner {
    void onMDShow();

    void onMDClose();

    void onInstanll(int id);

    void onMDLoadSuccess();

    void onMDExitInFinish();

    /**
     * 退出后的时候调用
     */
    void onMDExitOutFinish();
}
