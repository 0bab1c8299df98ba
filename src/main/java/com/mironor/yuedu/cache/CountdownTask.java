package com.mironor.yuedu.cache;

import java.util.TimerTask;

/**
 * One tick of a CountdownTimer: counts its seconds down, tells the listener, and stops the timer
 * at zero.
 */
class CountdownTask extends TimerTask {
    final CountdownTimer timer;

    CountdownTask(CountdownTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        int left;
        synchronized (timer) {
            // The lock makes each tick take its own value; the listener is called outside it.
            left = --timer.seconds;
        }
        if (timer.listener != null) {
            timer.listener.onTick(left);
        }
        // At zero or below the timer stops, even if it started at 0.
        if (left <= 0) {
            timer.stop();
        }
    }
}
