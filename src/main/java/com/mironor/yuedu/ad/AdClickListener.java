/*
 * A no-op click listener. Attaching it still marks the target view clickable, so that view
 * consumes taps.
 */
package com.mironor.yuedu.ad;

import android.view.View;

class AdClickListener implements View.OnClickListener {
    final AdContainerView owner;

    AdClickListener(AdContainerView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
    }
}
