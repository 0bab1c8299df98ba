package com.mironor.yuedu.cache;

/**
 * Preference file of a report queue (see PreferenceCache.getPrefs).
 */
public class CachePrefNames {
    /**
     * Renaming this file leaves entries stored under the old name unread.
     */
    public static final String PREFS_NAME = "yuedu_queue1";
}
