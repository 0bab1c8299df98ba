package com.mironor.yuedu.ad;

import android.app.Activity;

/**
 * The exit-in dialog: a list of ads, an exit and a cancel button.
 */
public class ExitDialogView {

    public ExitDialogView(Activity activity) {
    }

    public void show(Activity activity) {
    }
}
