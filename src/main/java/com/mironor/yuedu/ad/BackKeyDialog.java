/*
 * A Dialog whose back-key override only hands off to the default Dialog behaviour.
 */
package com.mironor.yuedu.ad;

import android.app.Dialog;
import android.content.Context;

public class BackKeyDialog extends Dialog {

    public BackKeyDialog(Context context) {
        super(context);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
