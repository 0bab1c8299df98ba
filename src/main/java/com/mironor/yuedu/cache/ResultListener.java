package com.mironor.yuedu.cache;

import android.content.Context;

/**
 * PackageLoader calls this on the main thread. With state 4 the record may be null.
 */
public interface ResultListener {
    /**
     * state is 3 on success and 4 on failure.
     */
    void onResult(Context context, BookRecord record, int state);
}
