package com.mironor.yuedu.cache;

import java.util.Comparator;

/**
 * Orders records by priority, highest first, then by timestamp, newest first.
 */
class TaskPriorityComparator implements Comparator<BookRecord> {
    @Override
    public int compare(BookRecord a, BookRecord b) {
        if (a.priority != b.priority) {
            return a.priority > b.priority ? -1 : 1;
        }
        if (a.timestamp != b.timestamp) {
            return a.timestamp > b.timestamp ? -1 : 1;
        }
        return 0;
    }
}
