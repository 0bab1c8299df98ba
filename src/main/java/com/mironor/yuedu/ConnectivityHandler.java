/*
 * Runs the receiver's download-resume scan when a delayed message arrives, using the context the
 * receiver last stored.
 */
package com.mironor.yuedu;

import android.os.Handler;
import android.os.Message;

class ConnectivityHandler extends Handler {
	final ADMediaReceiver receiver;

	ConnectivityHandler(ADMediaReceiver pReceiver) {
		receiver = pReceiver;
	}

	public void handleMessage(Message message) {
		receiver.onConnectivityChanged(receiver.context);
	}
}
