/*
 * Every call gets a BrowserView as its AdHandler, built from the activity, callback and record.
 */
package com.mironor.yuedu.ad;

import android.app.Activity;

import com.mironor.yuedu.cache.BookRecord;
import com.mironor.yuedu.inter.ADMJavaInterCallback;

public class AdFactory {
    public static AdHandler create(Activity activity, ADMJavaInterCallback callback, BookRecord record) {
        return new BrowserView(activity, callback, record);
    }
}
