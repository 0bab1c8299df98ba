/*
 * Starts loading the activity's ad view when the delay posted in initView ends.
 */
package com.mironor.yuedu;

final class LoadViewRunnable implements Runnable {

	final ADMediaActivity activity;

	LoadViewRunnable(ADMediaActivity pActivity) {
		activity = pActivity;
	}

	public void run() {
		activity.adView.load();
	}
}
