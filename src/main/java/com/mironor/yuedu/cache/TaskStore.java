package com.mironor.yuedu.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Records of downloaded apps, one preference file per category (0..4), keyed by record index.
 */
public class TaskStore {

    private static SharedPreferences prefs(Context context, int category) {
        // One file per category, e.g. category 3 uses TASK_PREFS + "3".
        return context.getSharedPreferences(Constants.TASK_PREFS + category, Context.MODE_PRIVATE);
    }

    public static void save(Context context, BookRecord record, int category) {
        // The key is the index as text, so one record can sit in several categories at once.
        // commit writes before returning.
        prefs(context, category).edit().putString(record.index + "", record.serialize()).commit();
    }

    public static BookRecord load(Context context, String id, int category) {
        return parse(prefs(context, category).getString(id, null), category);
    }

    public static List<BookRecord> loadAll(Context context, int category) {
        List<BookRecord> records = new ArrayList<BookRecord>();
        for (Object value : prefs(context, category).getAll().values()) {
            // Every stored value is taken to be a string. Entries that fail to parse are skipped.
            BookRecord record = parse((String) value, category);
            if (record != null) {
                records.add(record);
            }
        }
        return records;
    }

    /**
     * The record whose url, the app's package name, is packageName, or null.
     */
    public static BookRecord findByKey(Context context, String packageName, int category) {
        // The first match wins, and getAll gives no fixed order.
        for (BookRecord record : loadAll(context, category)) {
            if (record.url != null && record.url.equals(packageName)) {
                return record;
            }
        }
        return null;
    }

    public static void remove(Context context, String id, int category) {
        prefs(context, category).edit().remove(id).commit();
    }

    /**
     * The stored record, its downloadState (which is not serialized) set to the category it was
     * kept under.
     */
    private static BookRecord parse(String text, int category) {
        BookRecord record = new BookRecord();
        record.downloadState = category;
        // Null text, or text that fails to deserialize, gives null.
        return text != null && record.deserialize(text) ? record : null;
    }
}
