/*
 * A Runnable posted after the close animation. It reports result 1 through the container that owns
 * the listener.
 */
package com.mironor.yuedu.ad;

class AdCloseTask implements Runnable {
    final AdButtonListener owner;

    AdCloseTask(AdButtonListener owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.owner.dispatchAction(1);
    }
}
