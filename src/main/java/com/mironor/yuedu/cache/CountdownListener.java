package com.mironor.yuedu.cache;

/**
 * Ticks come from the TimerTask's thread, not the main thread.
 */
public interface CountdownListener {
    /**
     * Told once a second with the seconds still left; 0 is the last call.
     */
    void onTick(int secondsLeft);
}
