/*
 * Scans installed packages on its own thread for ad apps still tracked, used when the install
 * receiver is disabled. Each tracked id is looked up in the stored task lists of categories 0, 3,
 * 4, 1 and 2, in that order, and its record's url is matched against installed package names. A
 * match gets the same handling as in ADMediaReceiver.onPackageAdded, except that ReceiverCallback
 * is not told. When the run ends the singleton is cleared, so the next getInstance builds a new
 * checker that can start again.
 */
package com.mironor.yuedu;

import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.mironor.yuedu.cache.AppUtils;
import com.mironor.yuedu.cache.BookRecord;
import com.mironor.yuedu.cache.FlagStore;
import com.mironor.yuedu.cache.PreferenceCache;
import com.mironor.yuedu.cache.TaskStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class InstallChecker implements Runnable {
	private Context context;
	/**
	 * Cleared by reset at the end of each run.
	 */
	private static InstallChecker instance = null;
	/**
	 * Set by start and never cleared, so one instance starts at most one thread.
	 */
	private boolean running = false;

	public static InstallChecker getInstance(Context context) {
		if (instance == null) {
			instance = new InstallChecker(context);
		}
		return instance;
	}

	public InstallChecker(Context context) {
		this.context = context;
	}

	public void start() {
		if (!running) {
			running = true;
			new Thread(this).start();
		}
	}

	// 清除单例
	public void reset() {
		instance = null;
	}

	// 检查已安装的应用
	public void run() {
		ArrayList<Integer> trackedIds = PreferenceCache.listIds(context);

		// With no tracked ids the run resets and ends without reading packages.
		if (trackedIds.size() <= 0) {
			reset();
			return;
		}
		List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
		if (installedPackages == null && installedPackages.size() <= 0) {
			reset();
			return;
		}
		// Each category list is loaded once and reused for every tracked id.
		List<BookRecord> records0 = TaskStore.loadAll(context, 0);
		List<BookRecord> records3 = TaskStore.loadAll(context, 3);
		List<BookRecord> records4 = TaskStore.loadAll(context, 4);
		List<BookRecord> records1 = TaskStore.loadAll(context, 1);
		List<BookRecord> records2 = TaskStore.loadAll(context, 2);
		Iterator<Integer> idIterator = trackedIds.iterator();
		// The loop body is empty; checkPackage runs in the update clause, once for each tracked
		// id.
		for (; idIterator.hasNext(); checkPackage(idIterator.next().intValue(), records0, records3, records4, records1, records2,
				installedPackages))
			;
		reset();
	}

	public void checkPackage(int id, List<BookRecord> records0, List<BookRecord> records3, List<BookRecord> records4,
			List<BookRecord> records1, List<BookRecord> records2, List<PackageInfo> installedPackages) {
		int kind = 0;
		BookRecord adInfo = findAdInfo(id, records0);
		if (adInfo == null) {
			kind = 3;
			adInfo = findAdInfo(id, records3);
		}
		if (adInfo == null) {
			kind = 4;
			adInfo = findAdInfo(id, records4);
		}
		if (adInfo == null) {
			kind = 1;
			adInfo = findAdInfo(id, records1);
		}
		if (adInfo == null) {
			kind = 2;
			adInfo = findAdInfo(id, records2);
		}
		// The record's url field is compared with installed package names.
		if (adInfo != null && containsPackage(adInfo.url, installedPackages)) {
			// The tracked list is read again here, so an id removed since the run began is not
			// handled twice.
			ArrayList<Integer> trackedIds = PreferenceCache.listIds(context);
			if (trackedIds != null && trackedIds.size() > 0 && trackedIds.contains(Integer.valueOf(adInfo.index))) {
				PreferenceCache.syncStatus(context, adInfo.index, AppUtils.computeCode(12, kind), 12, kind);
				TaskStore.remove(context, adInfo.index + "", kind);
				FlagStore.clearFlag(context, adInfo.index);
				// 设置通知标志
				AppUtils.postNotification(context, android.R.drawable.stat_sys_download,
						"", adInfo.index, Notification.FLAG_AUTO_CANCEL,
						null, "", 0, true);
				if (ADMediaManager.getListner() != null) {
					ADMediaManager.getListner().onInstanll(adInfo.index);// 触发接口回调
				}
			}
		}
	}

	public boolean containsPackage(String packageName, List<PackageInfo> list) {
		// A record without a package name never matches.
		if (packageName == null)
			return false;
		for (PackageInfo info : list) {
			if (packageName.equals(info.packageName))
				return true;
		}

		return false;
	}

	/**
	 * Returns the first record whose index equals id, or null for a null or empty list.
	 */
	public synchronized BookRecord findAdInfo(int id, List<BookRecord> list) {
		if (list == null || list.size() <= 0) {
			return null;
		} else {
			BookRecord record = null;
			for (Iterator<BookRecord> iterator = list.iterator(); iterator.hasNext();) {
				record = iterator.next();
				if (id == record.index)
					return record;
			}

			return null;
		}
	}
}
