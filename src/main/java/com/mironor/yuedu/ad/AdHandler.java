package com.mironor.yuedu.ad;

import com.mironor.yuedu.cache.BookRecord;

/**
 * The ad page shown by ADMediaActivity.
 */
public interface AdHandler {
    /**
     * Starts loading the record's page.
     */
    void load();

    /**
     * Goes one page back and answers true, or answers false when there is no page to go back to.
     */
    boolean handleBack();

    boolean release();

    BookRecord getRecord();

    void stop();
}
