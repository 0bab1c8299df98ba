/*
 * Runs on the activity's handler after exit(). It reports completion and progress to the bound
 * controller by ad kind and launch type, resumes the interstitial for launch type 1, and finishes
 * the activity.
 */
package com.mironor.yuedu;

final class ExitRunnable implements Runnable {

	final ADMediaActivity activity;

	ExitRunnable(ADMediaActivity pActivity) {
		activity = pActivity;
	}

	public void run() {
		try {
			// Exit-in finishes straight away, without telling any controller.
			if (activity.launchType == 3) {// 退出进入
				activity.finish();
				return;
			}
			if (activity.adData.kind == 1 || activity.adData.kind == 2) {
				// When lastState is not -1, onComplete(1) is also sent here, so kinds 1 and 2 may
				// report completion twice.
				if (MediaAdManager.lastState != -1 && activity.playerController != null) {
					activity.playerController.onComplete(1);
				}
				if (activity.adData.deleteFlag == 1) {
					if (activity.playerController != null)
						activity.playerController.onComplete(1);
				} else if (activity.launchType == 1) {
					if (activity.playerController != null)
						activity.playerController.onComplete(1);
				} else {
					if (activity.playerController != null)
						activity.playerController.onComplete(0);
				}
				if (activity.playerController != null)
					activity.playerController.onProgress(0);
			} else if (activity.adData.kind == 3) {
				if (activity.playerController != null)
					activity.playerController.onProgress(1);
			}
			if (activity.launchType == 1) {
				InterstitialManager.getCurrentInstance().resumeAd();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs even when a step above throws, so the activity always closes.
		activity.finish();

	}
}
