/*
 * On confirm it dismisses the dialog, finishes the host activity, checks the install receiver, and
 * loads an interstitial at the chosen grid position, then tells the listener that exit-out
 * finished.
 */
package com.mironor.yuedu;

import android.app.Activity;
import android.content.DialogInterface;
import android.util.Log;

import com.mironor.yuedu.cache.AppUtils;
import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.codec.ConfigKeys;

final class ExitOutDialogClickListener implements android.content.DialogInterface.OnClickListener {

	final Activity activity;
	final int position;

	ExitOutDialogClickListener(Activity pActivity, int pPosition) {
		activity = pActivity;
		position = pPosition;
	}

	public void onClick(DialogInterface dialogInterface, int i) {
		dialogInterface.dismiss();
		activity.finish();
		ADMediaManager.checkRegisterReceiver(activity);
		Class activityClass = AppUtils.resolveActivityClass(activity, ADMediaActivity.class);
		if (activityClass == null) {
			Log.d(ConfigKeys.key, Constants.noActivityMessage);
		} else {
			int gridPosition = position;
			if (position == ADMediaManager.RANDOM)
				gridPosition = (int) (Math.random() * 9D);
			
			InterstitialManager.getInstance().load(activity, gridPosition, false);
			if (ADMediaManager.getListner() != null)
				ADMediaManager.getListner().onMDExitOutFinish();
		}
	}
}
