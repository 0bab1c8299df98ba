package com.mironor.yuedu;

import com.mironor.yuedu.cache.AppUtils;
import com.mironor.yuedu.cache.BookRecord;

final class DownloadRunnable implements Runnable {

	final ADMediaActivity activity;
	final int mode;
	final int state;
	final String url;
	final int kind;
	final String name;
	final int id;
	final String path;
	final BookRecord record;

	DownloadRunnable(ADMediaActivity pActivity, int pMode, int pState, String pUrl, int pKind, String pName, int pId,
			String pPath, BookRecord data) {
		activity = pActivity;
		mode = pMode;
		state = pState;
		url = pUrl;
		kind = pKind;
		name = pName;
		id = pId;
		path = pPath;
		record = data;
	}

	public void run() {
		// Mode 0 first tells the controller the ad completed.
		if (mode == 0 && activity.playerController != null)
			activity.playerController.onComplete(1);
		int j = mode;
		// Mode 0 is remapped by launch type: interstitial gives 3, exit-in gives 4. For example,
		// mode 0 from launch type 1 is sent as 3.
		if (mode == 0 && activity.launchType == 1)
			j = 3;
		if (mode == 0 && activity.launchType == 3)
			j = 4;
		// The record is forwarded only when the page's ad data enables it. Otherwise null is
		// passed.
		if (activity.adData != null && activity.adData.enabledFlag == 1) {
			AppUtils.launchDownload(activity, activity.handler, false, url, kind, name, id, path, state, j, record);
		} else {
			AppUtils.launchDownload(activity, activity.handler, false, url, kind, name, id, path, state, j, null);
		}

	}
}
