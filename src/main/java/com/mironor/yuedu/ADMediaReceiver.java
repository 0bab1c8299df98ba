/*
 * Handles two broadcasts. A package-added broadcast runs on a Timer thread: the stored task record
 * for that package is looked up in categories 0, 3, 4, 1 and 2, in that order, and if its index is
 * tracked the status is synced, the stored task and its flag are removed, a notification is
 * posted, and the listener and callback are told. A connectivity change schedules a scan 15
 * seconds later, through ConnectivityHandler, that resumes pending DownloadManager tasks. On wifi
 * every task not in state 0 resumes; on other networks only those whose network is not wifi
 * resume.
 */
package com.mironor.yuedu;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.mironor.yuedu.download.DownloadManager;
import com.mironor.yuedu.download.DownloadTask;
import com.mironor.yuedu.cache.AppUtils;
import com.mironor.yuedu.cache.BookRecord;
import com.mironor.yuedu.cache.DownloadNotifier;
import com.mironor.yuedu.cache.FlagStore;
import com.mironor.yuedu.cache.NetworkUtils;
import com.mironor.yuedu.cache.PreferenceCache;
import com.mironor.yuedu.cache.TaskStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class ADMediaReceiver extends BroadcastReceiver {
	/**
	 * Overwritten on each broadcast, and read later by ConnectivityHandler and PackageAddedTask.
	 */
	Context context;
	/**
	 * Made when the receiver is built; each message it gets runs onConnectivityChanged.
	 */
	private Handler connectivityHandler = new ConnectivityHandler(this);

	public void onReceive(Context context, Intent i) {
		this.context = context;
		String action = i.getAction();
		if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
			String packagePath = i.getData().toString();
			// Drops the "package:" prefix of the data URI, so "package:com.example.app" becomes
			// "com.example.app".
			String packageName = packagePath.substring("package:".length(), packagePath.length());
			Timer timer = new Timer();
			// Delay 0 moves the lookup off the caller; the task cancels this timer when it is
			// done.
			timer.schedule(new PackageAddedTask(this, packageName, timer), 0L);
		} else if ("android.net.conn.CONNECTIVITY_CHANGE".equals(action)) {
			// Each broadcast queues another delayed message, so a burst of changes leads to
			// several scans 15 s after each.
			connectivityHandler.sendEmptyMessageDelayed(0, 15000L);
		}
	}

	// 应用安装之后调用此方法。
	public void onPackageAdded(Context context, String packageName) {
		BookRecord adinfo = null;
		int category = 0;
		// category follows the search; for a record first found under 3, category is 3 when it is
		// synced and removed.
		adinfo = TaskStore.findByKey(context, packageName, 0);
		if (adinfo == null) {
			category = 3;
			adinfo = TaskStore.findByKey(context, packageName, 3);
		}
		if (adinfo == null) {
			category = 4;
			adinfo = TaskStore.findByKey(context, packageName, 4);
		}
		if (adinfo == null) {
			category = 1;
			adinfo = TaskStore.findByKey(context, packageName, 1);
		}
		if (adinfo == null) {
			category = 2;
			adinfo = TaskStore.findByKey(context, packageName, 2);
		}
		if (adinfo != null) {
			ArrayList<Integer> trackedIds = PreferenceCache.listIds(context);
			// A stored record whose index is not in the tracked id list is left alone.
			if (trackedIds != null && trackedIds.size() > 0 && trackedIds.contains(adinfo.index)) {
				// The status is 12, with a code computed from 12 and the category where the record
				// was found.
				PreferenceCache.syncStatus(context, adinfo.index, AppUtils.computeCode(12, category), 12, category);
				TaskStore.remove(context, adinfo.index + "", category);
				FlagStore.clearFlag(context, adinfo.index);
				AppUtils.postNotification(context, android.R.drawable.stat_sys_download, "", adinfo.index,
						Notification.FLAG_AUTO_CANCEL, null, "", 0, true);
				if (ADMediaManager.getListner() != null)
					ADMediaManager.getListner().onInstanll(adinfo.index);
				// The static callback gets the full record, while the listener gets only its
				// index.
				if (callback != null) {
					callback.onApkInstalled(adinfo);
				}
			}
		}

	}

	// 网络状态改变,网络下载
	public void onConnectivityChanged(Context context) {
		// "connectivity" is the value of Context.CONNECTIVITY_SERVICE.
		ConnectivityManager connectivitymanager = (ConnectivityManager) context.getSystemService("connectivity");
		NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
		// With no active network nothing resumes; a later broadcast tries again.
		if (networkinfo != null) {
			// 获取当前网络的网络类型
			String currentNetType = NetworkUtils.getNetworkType(context);
			// 获取下载管理器
			DownloadManager downloadmanager = DownloadManager.getInstance();
			// When no manager exists yet, the one-argument form builds it with this context.
			if (downloadmanager == null) {
				downloadmanager = DownloadManager.getInstance(context);
			}
			List<DownloadTask> downloadTasks = downloadmanager.getTasks();
			if (downloadTasks != null) {
				// 网络类型为wifi状态
				if ("wifi".equalsIgnoreCase(currentNetType)) {
					for (DownloadTask task : downloadTasks) {
						// Tasks in state 0 are skipped; every other state is resumed.
						if (task.getState() != 0) {
							// -1 means no id could be read from the package name, and such a task
							// does not resume.
							int id = AppUtils.parseId(task.getPackageName());
							if (id != -1) {
								// Same category order, 0, 3, 4, 1, 2, as onPackageAdded uses.
								BookRecord bookRecord = TaskStore.load(context, id + "", 0);
								if (bookRecord == null)
									bookRecord = TaskStore.load(context, id + "", 3);
								if (bookRecord == null)
									bookRecord = TaskStore.load(context, id + "", 4);
								if (bookRecord == null)
									bookRecord = TaskStore.load(context, id + "", 1);
								if (bookRecord == null)
									bookRecord = TaskStore.load(context, id + "", 2);
								// A notifier is attached only when a record exists and the id has
								// a valid state, but the task runs either way.
								if (bookRecord != null && PreferenceCache.hasValidState(context, id)) {
									task.setListener(new DownloadNotifier(context, bookRecord, connectivityHandler));
								}
								task.execute();
							}
						}
					}
				} else {
					// 网络类型不为wifi状态
					for (DownloadTask task : downloadTasks) {
						// Off wifi, tasks whose network is recorded as wifi stay paused until a
						// wifi change.
						if (task.getState() != 0 && !"wifi".equalsIgnoreCase(task.getNetwork())) {
							int id = AppUtils.parseId(task.getPackageName());
							if (id != -1) {
								BookRecord bookRecord = TaskStore.load(context, id + "", 0);
								if (bookRecord == null)
									bookRecord = TaskStore.load(context, id + "", 3);
								if (bookRecord == null)
									bookRecord = TaskStore.load(context, id + "", 4);
								if (bookRecord == null)
									bookRecord = TaskStore.load(context, id + "", 1);
								if (bookRecord == null)
									bookRecord = TaskStore.load(context, id + "", 2);
								if (bookRecord != null && PreferenceCache.hasValidState(context, id)) {
									task.setListener(new DownloadNotifier(context, bookRecord, connectivityHandler));
								}
								task.execute();
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Static, so it is shared by every receiver instance the system creates.
	 */
	private static ReceiverCallback callback = null;

	public static void setCallback(ReceiverCallback cback) {
		callback = cback;
	}

}
