/*
 * Records each ADMDListner callback as a short string in a list supplied by the caller, so tests
 * can compare the exact sequence, such as loadSuccess, show, loadSuccess.
 */
package com.mironor.yuedu;

import java.util.List;

/** An ADMDListner that writes down each call. */
public class RecordingListener implements ADMDListner {
    /**
     * The caller's own list is held, not a copy, so the caller sees each entry as it is added.
     */
    private final List<String> calls;

    public RecordingListener(List<String> calls) {
        this.calls = calls;
    }

    public void onMDShow() { calls.add("show"); }
    public void onMDClose() { calls.add("close"); }
    public void onInstanll(int id) { calls.add("installed " + id); }
    public void onMDLoadSuccess() { calls.add("loadSuccess"); }
    public void onMDExitInFinish() { calls.add("exitIn"); }
    public void onMDExitOutFinish() { calls.add("exitOut"); }
}
