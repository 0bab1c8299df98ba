/*
 * A Runnable posted 5 s after construction when autoDismiss is set. It hands the container's
 * AnimationDrawable to onAnimationReady.
 */
package com.mironor.yuedu.ad;

class AnimationStarter implements Runnable {
    final AdContainerView container;

    AnimationStarter(AdContainerView container) {
        this.container = container;
    }

    @Override
    public void run() {
        container.onAnimationReady(container.animation);
    }
}
