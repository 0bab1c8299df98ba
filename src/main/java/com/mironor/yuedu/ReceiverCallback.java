/*
 * Gets the stored record of an app whose install the receiver matched to a tracked entry.
 */
package com.mironor.yuedu;

import com.mironor.yuedu.cache.BookRecord;

public interface ReceiverCallback {
	void onApkInstalled(BookRecord adinfo);
}
