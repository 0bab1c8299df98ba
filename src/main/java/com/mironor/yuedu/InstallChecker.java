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

/**
 * A one-shot background scan. The instance clears itself when done, so the next getInstance call
 * builds a fresh checker.
 */
public class InstallChecker implements Runnable {
	private Context context;
	private static InstallChecker instance = null;
	private boolean running = false;

	public static InstallChecker getInstance(Context context) {
		// The context given first is kept until reset.
		if (instance == null) {
			instance = new InstallChecker(context);
		}
		return instance;
	}

	public InstallChecker(Context context) {
		this.context = context;
	}

	public void start2() {
		// Guards against a second thread while this instance's scan runs.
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
		ArrayList<Integer> categoryIds = PreferenceCache.listIds(context);

		// Exits early when no ids are tracked, clearing the singleton.
		if (categoryIds.size() <= 0) {
			reset();
			return;
		}
		List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
		if (installedPackages == null && installedPackages.size() <= 0) {
			reset();
			return;
		}
		// Each category is loaded once up front rather than once per id.
		List<BookRecord> BookRecord0s = TaskStore.loadAll(context, 0);
		List<BookRecord> BookRecord3s = TaskStore.loadAll(context, 3);
		List<BookRecord> BookRecord4s = TaskStore.loadAll(context, 4);
		List<BookRecord> BookRecord1s = TaskStore.loadAll(context, 1);
		List<BookRecord> BookRecord2s = TaskStore.loadAll(context, 2);
		Iterator<Integer> adInfoIterator = categoryIds.iterator();
		// Calls checkPackage for each tracked id. The loop body is empty.
		for (; adInfoIterator.hasNext(); checkPackage(adInfoIterator.next().intValue(), BookRecord0s, BookRecord3s, BookRecord4s, BookRecord1s, BookRecord2s,
				installedPackages))
			;
		reset();
	}

	/**
	 * Uses the same category search order as ADMediaReceiver.onPackageAdded: 0, 3, 4, 1, 2.
	 */
	public void checkPackage(int id, List<BookRecord> BookRecord0s, List<BookRecord> BookRecord3s, List<BookRecord> BookRecord4s,
			List<BookRecord> BookRecord1s, List<BookRecord> BookRecord2s, List<PackageInfo> installedPackages) {
		int kind = 0;
		BookRecord adInfo = findAdInfo(id, BookRecord0s);
		if (adInfo == null) {
			kind = 3;
			adInfo = findAdInfo(id, BookRecord3s);
		}
		if (adInfo == null) {
			kind = 4;
			adInfo = findAdInfo(id, BookRecord4s);
		}
		if (adInfo == null) {
			kind = 1;
			adInfo = findAdInfo(id, BookRecord1s);
		}
		if (adInfo == null) {
			kind = 2;
			adInfo = findAdInfo(id, BookRecord2s);
		}
		// adInfo.url is compared with installed package names.
		if (adInfo != null && containsPackage(adInfo.url, installedPackages)) {
			ArrayList<Integer> categoryIds = PreferenceCache.listIds(context);
			// The id list is re-read so a credit made elsewhere during the scan is not repeated.
			if (categoryIds != null && categoryIds.size() > 0 && categoryIds.contains(Integer.valueOf(adInfo.index))) {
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

	public boolean containsPackage(String s, List<PackageInfo> list) {
		// A null name never matches.
		if (s == null)
			return false;
		for (PackageInfo info1 : list) {
			String s1 = info1.packageName;
			if (s.equals(s1))
				return true;
		}

		return false;
	}

	public synchronized BookRecord findAdInfo(int i, List<BookRecord> list) {
		if (list == null || list.size() <= 0) {
			return null;
		} else {
			BookRecord info2 = null;
			for (Iterator<BookRecord> iterator = list.iterator(); iterator.hasNext();) {
				info2 = iterator.next();
				if (i == info2.index)
					return info2;
			}

			return null;
		}
	}
}
