/*
 * Callback for TaskMonitor's foreground changes and its final stop.
 */
package com.mironor.yuedu.cache;

import android.content.Context;

public interface StateListener {
    void onStateChanged(int state, Context context);

    void onMonitorStopped();
}
