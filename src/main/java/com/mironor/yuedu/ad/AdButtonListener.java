/*
 * Handles taps on the ad's close, download and more buttons, telling them apart by the Integer tag
 * each view carries. Close either reports result 1 to the container's listener at once, or first
 * plays a 500 ms fall-away animation and then reports through AdCloseTask. Download and more
 * record a status through PreferenceCache, then start a download or open the ad activity.
 */
package com.mironor.yuedu.ad;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;

public class AdButtonListener implements View.OnClickListener {
    final AdContainerView owner;

    public AdButtonListener(AdContainerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Every view wired here needs an Integer tag, because a null tag fails when the switch
        // unboxes it. Tags other than 0, 1 and 2 do nothing.
        Integer tag = (Integer) v.getTag();
        switch (tag) {
            case 0:
                // A container state of 0 closes with no animation.
                if (owner.state == 0) {
                    owner.dispatchAction(1);
                } else {
                    // Rotates the view 90 degrees counter-clockwise about its centre. Meanwhile
                    // the translate below moves it down by one full parent height, and both run
                    // for 500 ms.
                    RotateAnimation r = new RotateAnimation(0, -90,
                            Animation.RELATIVE_TO_SELF, 0.5f,
                            Animation.RELATIVE_TO_SELF, 0.5f);
                    r.setDuration(500);

                    TranslateAnimation translate = new TranslateAnimation(
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 0.0f,
                            Animation.RELATIVE_TO_PARENT, 1f);
                    translate.setDuration(500);

                    // Passing true makes the set's accelerating interpolator apply to both
                    // children, so the spin and the drop speed up together.
                    AnimationSet set = new AnimationSet(true);
                    set.setInterpolator(new AccelerateInterpolator());
                    set.addAnimation(r);
                    set.addAnimation(translate);
                    owner.startAnimation(set);
                    // Posted with the same 500 ms as the animation, so the listener hears result 1
                    // only once the view has dropped out.
                    owner.handler.postDelayed(new AdCloseTask(this), 500);
                }
                break;
            case 1:
                // Download reports result 1 first, before the status sync and the download start.
                owner.dispatchAction(1);
                com.mironor.yuedu.cache.PreferenceCache.syncStatus(owner.context, owner.info.index, 3, -33,
                        owner.downloadable ? 3 : 0);
                // downloadState is set before startDownload runs, so the record already carries 3
                // when it is handed over.
                if (owner.downloadable) {
                    owner.info.downloadState = 3;
                }
                com.mironor.yuedu.cache.NetworkUtils.startDownload(owner.context, owner.info, owner.handler, false,
                        false);
                break;
            case 2:
                com.mironor.yuedu.cache.PreferenceCache.syncStatus(owner.context, owner.info.index, 4, 4,
                        owner.downloadable ? 3 : 0);
                owner.openAdActivity();
                break;
        }
    }
}
