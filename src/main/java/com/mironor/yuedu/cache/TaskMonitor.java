/*
 * Polls, on the main looper, whether this app's process is in the foreground. One shared instance
 * is used, and getInstance swaps in the latest context and listener each time it is called.
 * startMonitoring schedules run one second later. run compares the result with the last one, tells
 * the listener of a change, and then either schedules itself again or stops. The first check after
 * a start is always reported, because the stored state is reset to -1. Leaving the foreground ends
 * the loop and calls onMonitorStopped.
 */
package com.mironor.yuedu.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import java.util.List;

/**
 * Checks about once a second whether the host's process is still in the foreground. Changes are
 * reported to the listener; once the host has left the foreground, monitoring stops and the
 * listener's onMonitorStopped is called.
 */
public class TaskMonitor implements Runnable {
    private static TaskMonitor instance = null;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Context context;
    private StateListener listener;
    private boolean running;
    /**
     * -1 means no check yet, 1 foreground, 0 not foreground.
     */
    private int state = -1;

    /**
     * A later call replaces the listener of earlier callers, because only one monitor exists.
     */
    public static synchronized TaskMonitor getInstance(Context context, StateListener listener) {
        if (instance == null) {
            instance = new TaskMonitor();
        }
        instance.context = context.getApplicationContext();
        instance.listener = listener;
        return instance;
    }

    public synchronized void startMonitoring() {
        // While running, repeated starts do not queue a second poll loop.
        if (!running) {
            running = true;
            state = -1;
            handler.postDelayed(this, 1000);
        }
    }

    public synchronized void stopMonitoring() {
        running = false;
        // Removing the posted Runnable stops a pending check. The running flag also stops one that
        // is already dequeued.
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        if (!running) {
            return;
        }
        int now = isForeground() ? 1 : 0;
        if (now != state) {
            state = now;
            // The context is the application context stored by getInstance.
            listener.onStateChanged(now, context);
        }
        if (now == 0) {
            // One background result ends monitoring. A new startMonitoring is needed to watch
            // again.
            stopMonitoring();
            listener.onMonitorStopped();
        } else {
            handler.postDelayed(this, 1000);
        }
    }

    private boolean isForeground() {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        // A null process list is treated as not foreground, which stops the monitor.
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // A process matches by this pid or by the package name. Only IMPORTANCE_FOREGROUND
            // counts; visible or service importance does not.
            if ((process.pid == Process.myPid() || context.getPackageName().equals(process.processName))
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
