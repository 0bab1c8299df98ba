package com.mironor.yuedu;

import java.util.TimerTask;

/**
 * Moves install handling onto the Timer thread. The receiver keeps the context that was captured
 * on receive.
 */
class PackageAddedTask extends TimerTask {
	final ADMediaReceiver receiver;
	final String packageName;

	PackageAddedTask(ADMediaReceiver pReceiver, String packageName) {
		super();
		receiver = pReceiver;
		this.packageName = packageName;
	}

	public void run() {
		receiver.onPackageAdded(receiver.context, packageName);
	}
}
