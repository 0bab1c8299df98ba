package com.mironor.yuedu.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

public class RecentRecordStore {
	private static String separator = "%#%";

	public static synchronized boolean saveRecord(Context context,
			BookRecord Record) {
		SharedPreferences recordInfo = context.getSharedPreferences(
				Constants.recentRecordsPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = recordInfo.edit();
		ArrayList<BookRecord> Records = parseRecords(recordInfo);
		boolean result = true;

		// with three records stored, a new one replaces the one with the latest timestamp
		if (Records.size() > 0) {
			if (indexOfId(Records, Record.index) == -1) {
				if (Records.size() >= 3) {
					int newestIndex = indexOfNewest(Records);
					editor.remove(Records.get(newestIndex).index + "");
					editor.commit();
				}
			}
		}

		long time = System.currentTimeMillis();
		editor.putString(Record.index + "",
				time + separator + Record.serialize());
		result = editor.commit();

		if (!result) {
			return false;
		}

		return true;
	}

	public static ArrayList<BookRecord> parseRecords(
			SharedPreferences settings) {
		ArrayList<BookRecord> Records = new ArrayList<BookRecord>();
		Map<String, ?> entries = settings.getAll();
		for (String key : entries.keySet()) {
			String value = settings.getString(key, null);
			if (value != null) {
				String[] timeAndEvent = value.split(separator);
				if (timeAndEvent.length == 2) {
					BookRecord Record = new BookRecord();
					Record.deserialize(timeAndEvent[1]);
					Record.timestamp = Long.parseLong(timeAndEvent[0]);
					Records.add(Record);
				}
			}
		}
		Collections.sort(Records, new TaskPriorityComparator());
		return Records;
	}
	
	public static int indexOfId(ArrayList<BookRecord> Records, int id) {
		for (int i = 0; i < Records.size(); i++) {
			if (Records.get(i).index == id) {
				return i;
			}
		}
		return -1;
	}
	
	public static int indexOfNewest(ArrayList<BookRecord> Records) {
		int result = 0;
		long newest = 0;
		for (int i = 0; i < Records.size(); i++) {
			if (Records.get(i).timestamp >= newest) {
				result = i;
				newest = Records.get(i).timestamp;
			}
		}
		return result;
	}

	public static synchronized ArrayList<BookRecord> loadRecords(
			Context context) {
		SharedPreferences Record = context.getSharedPreferences(
				Constants.recentRecordsPrefs, Context.MODE_PRIVATE);
		return parseRecords(Record);
	}
		
	public static synchronized void removeRecord(Context context, int id) {
		SharedPreferences RecordInfo = context.getSharedPreferences(
				Constants.recentRecordsPrefs, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = RecordInfo.edit();
		editor.remove(id + "");
		editor.commit();
	}


}
