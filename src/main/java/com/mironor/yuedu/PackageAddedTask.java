package com.mironor.yuedu;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Moves install handling onto the Timer thread, and ends that timer once it has run. The receiver
 * keeps the context that was captured on receive.
 */
class PackageAddedTask extends TimerTask {
	final ADMediaReceiver receiver;
	final String packageName;
	final Timer timer;

	PackageAddedTask(ADMediaReceiver pReceiver, String packageName, Timer timer) {
		super();
		receiver = pReceiver;
		this.packageName = packageName;
		this.timer = timer;
	}

	public void run() {
		receiver.onPackageAdded(receiver.context, packageName);
		timer.cancel();
	}
}
