/*
 * Callback pair for reporting a position and a final error code.
 */
package com.mironor.yuedu.cache;

public interface ProgressListener {
	public void onProgress(int position);
	public void onComplete(int errorcode);
}
