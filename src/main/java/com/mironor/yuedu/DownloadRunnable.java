package com.mironor.yuedu;

import com.mironor.yuedu.cache.AppUtils;
import com.mironor.yuedu.cache.BookRecord;

final class DownloadRunnable implements Runnable {

	final ADMediaActivity activity;
	final int category;
	final int state;
	final String url;
	final int kind;
	final String name;
	final int id;
	final String desc;
	final BookRecord record;

	DownloadRunnable(ADMediaActivity pActivity, int pCategory, int pState, String pUrl, int pKind, String pName, int pId,
			String pDesc, BookRecord data) {
		activity = pActivity;
		category = pCategory;
		state = pState;
		url = pUrl;
		kind = pKind;
		name = pName;
		id = pId;
		desc = pDesc;
		record = data;
	}

	public void run() {
		// Category 0 first tells the controller the ad completed.
		if (category == 0 && activity.playerController != null)
			activity.playerController.onComplete(1);
		int sentCategory = category;
		// Category 0 is remapped by launch type: interstitial gives 3, exit-in gives 4. For example,
		// category 0 from launch type 1 is sent as 3.
		if (category == 0 && activity.launchType == 1)
			sentCategory = 3;
		if (category == 0 && activity.launchType == 3)
			sentCategory = 4;
		// The record is forwarded only when the page's ad data enables it. Otherwise null is
		// passed.
		if (activity.adData != null && activity.adData.enabledFlag == 1) {
			AppUtils.launchDownload(activity, activity.handler, false, url, kind, name, id, desc, state, sentCategory, record);
		} else {
			AppUtils.launchDownload(activity, activity.handler, false, url, kind, name, id, desc, state, sentCategory, null);
		}

	}
}
