/*
 * Runs a java.util.Timer that starts a CountdownTask after one second and repeats it every second.
 * start and stop take the same lock, so the running flag and the timer field change together.
 */
package com.mironor.yuedu.cache;

import java.util.Timer;

public class CountdownTimer {

    CountdownListener listener = null;
    
    Timer timer = null;
    
    int seconds = 0;
    
    private boolean running;

    public CountdownTimer(int seconds, CountdownListener listener) {
        this.seconds = seconds;
        this.listener = listener;
    }
    
    public void start() {
        synchronized(this) {
            // A second start while running, or a count of zero or less, does nothing.
            if (running || seconds <= 0)
                return;

            running = true;
            
            timer = new Timer();
            timer.schedule(new CountdownTask(this), 1000, 1000);
        }
    }
    
    public void stop() {
        synchronized(this) {
            if (!running)
                return;
            running = false;
            
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }
    }

}
