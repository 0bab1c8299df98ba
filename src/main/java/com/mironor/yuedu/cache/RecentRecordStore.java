/*
 * Keeps up to three recent book records in a private SharedPreferences file, one entry per record,
 * keyed by its index as a string. Each value is the save time, the "%#%" separator and the
 * record's serialized form. parseRecords splits these values back into records, and saveRecord
 * evicts an entry before writing a new one.
 */
package com.mironor.yuedu.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class RecentRecordStore {
	/**
	 * Passed to String.split as a regex; it has no special characters, so it matches literally.
	 */
	private static String separator = "%#%";

	public static synchronized boolean saveRecord(Context context,
			BookRecord record) {
		SharedPreferences prefs = context.getSharedPreferences(
				Constants.recentRecordsPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		ArrayList<BookRecord> records = parseRecords(prefs);
		boolean result = true;

		// with three records stored, a new one replaces the one with the latest timestamp
		if (records.size() > 0) {
			// Saving an index that is already stored just overwrites its entry, so the count does
			// not grow.
			if (indexOfId(records, record.index) == -1) {
				if (records.size() >= 3) {
					int newestIndex = indexOfNewest(records);
					editor.remove(records.get(newestIndex).index + "");
					editor.commit();
				}
			}
		}

		long time = System.currentTimeMillis();
		editor.putString(record.index + "",
				time + separator + record.serialize());
		// The method's result is the outcome of this final commit.
		result = editor.commit();

		if (!result) {
			return false;
		}

		return true;
	}

	public static ArrayList<BookRecord> parseRecords(
			SharedPreferences settings) {
		ArrayList<BookRecord> records = new ArrayList<BookRecord>();
		Map<String, ?> entries = settings.getAll();
		for (String key : entries.keySet()) {
			String value = settings.getString(key, null);
			if (value != null) {
				String[] timeAndEvent = value.split(separator);
				// Values that don't split into exactly two parts are skipped, e.g. when the
				// serialized record itself contains the separator.
				if (timeAndEvent.length == 2) {
					BookRecord record = new BookRecord();
					record.deserialize(timeAndEvent[1]);
					record.timestamp = Long.parseLong(timeAndEvent[0]);
					records.add(record);
				}
			}
		}
		Collections.sort(records, new TaskPriorityComparator());
		return records;
	}
	
	public static int indexOfId(ArrayList<BookRecord> records, int id) {
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).index == id) {
				return i;
			}
		}
		return -1;
	}
	
	public static int indexOfNewest(ArrayList<BookRecord> records) {
		int result = 0;
		// On an empty list this returns 0; because of ">=", ties go to the later position, so
		// timestamps 5, 9, 9 give 2.
		long newest = 0;
		for (int i = 0; i < records.size(); i++) {
			if (records.get(i).timestamp >= newest) {
				result = i;
				newest = records.get(i).timestamp;
			}
		}
		return result;
	}

	public static synchronized ArrayList<BookRecord> loadRecords(
			Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				Constants.recentRecordsPrefs, Context.MODE_PRIVATE);
		return parseRecords(prefs);
	}
		
	public static synchronized void removeRecord(Context context, int id) {
		SharedPreferences prefs = context.getSharedPreferences(
				Constants.recentRecordsPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		// Removing an index that is not stored leaves the file unchanged.
		editor.remove(id + "");
		editor.commit();
	}


}
