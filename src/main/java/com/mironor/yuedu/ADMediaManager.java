/*
 * Static entry points the host app calls to load and show the floating media ad, change its alpha,
 * and open the exit-out and exit-in dialogs. Each load or dialog path saves the appId and secret
 * first, and the load and dialog paths check the install receiver and resolve the ad activity
 * before they go on. The resolved activity class and the host's listener are static fields here,
 * which the activity, the receiver and the install checker read.
 */
package com.mironor.yuedu;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.mironor.yuedu.ad.ExitDialogView;
import com.mironor.yuedu.cache.AppUtils;
import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.cache.SettingsStore;
import com.mironor.yuedu.codec.ConfigKeys;

 public class ADMediaManager {
	 //上下左右中的大九宫格
	public static final int LEFT_TOP = 0;
	public static final int LEFT_CENTER = 1;
	public static final int LEFT_BOTTOM = 2;
	public static final int CENTER_TOP = 3;
	public static final int CENTER_CENTER = 4;
	public static final int CENTER_BOTTOM = 5;
	public static final int RIGHT_TOP = 6;
	public static final int RIGHT_CENTER = 7;
	public static final int RIGHT_BOTTOM = 8;
	public static final int RANDOM = 9;
	/**
	 * Cached by load and filled lazily by getActivityClass; null means no ad activity was found.
	 */
	private static Class mainChildActivity = null;
	/**
	 * Single static listener, replaced by each setListner call; callers check it for null before
	 * they use it.
	 */
	private static ADMDListner mdListner = null;

	/**
	 * appId and secret are stored by SettingsStore.saveCredentials before the media ad starts loading.
	 * Nothing is loaded when blocked or when no activity class resolves.
	 */
	public static void load(Context context, String appId, String secret) {
		// When blocked, only a toast and a log happen; credentials are not saved and nothing
		// loads.
		if (AppUtils.isBlocked()) {
			Toast.makeText(context, Constants.blockedText, Toast.LENGTH_LONG).show();
			Log.d(ConfigKeys.key, Constants.blockedText);
			return;
		}
		// The receiver check runs before the activity is resolved, so the fallback scan may start
		// even when load then stops.
		checkRegisterReceiver(context);
		mainChildActivity = AppUtils.resolveActivityClass(context, ADMediaActivity.class);
		if (mainChildActivity == null) {
			Log.d(ConfigKeys.key, Constants.noActivityMessage);
			return;
		} else {
			SettingsStore.saveCredentials(context, appId, secret);
			MediaAdManager.getInstance().loadAd(context, true);
			return;
		}
	}

	public static void show(Context context) {
		MediaAdManager.getInstance().show(context, 0);
	}

	/**
	 * Zero offsets keep the stored position, and MediaAdManager clamps alpha to 127..255, so for
	 * example 50 becomes 127.
	 */
	public static void setAttributes(int alpha) {
		MediaAdManager.getInstance().updateLayout(0.0F, 0.0F, alpha);
	}

	/**
	 * position is the grid position passed on to the interstitial on confirm, with 9 meaning random.
	 */
	public static void showExitOutDialog(Activity parent, int position, String appId, String secret) {
		SettingsStore.saveCredentials(parent, appId, secret);
		AlertDialog.Builder builder = new AlertDialog.Builder(parent);
		builder.setMessage(Constants.exitOutMessage);
		builder.setTitle(Constants.exitOutTitle);
		// Confirming finishes the parent and loads the interstitial at the given position.
		builder.setPositiveButton(Constants.okText, new ExitOutDialogClickListener(parent, position));
		builder.setNegativeButton(Constants.cancelText, new DismissDialogClickListener());
		builder.create().show();
	}

	public static void showExitInDialog(Activity parent, String appId, String secret) {
		SettingsStore.saveCredentials(parent, appId, secret);
		checkRegisterReceiver(parent);
		// The exit-in dialog opens only when an ad activity resolves; otherwise a log line is
		// written.
		if (AppUtils.resolveActivityClass(parent, ADMediaActivity.class) == null)
			Log.d(ConfigKeys.key, Constants.noActivityMessage);
		else
			(new ExitDialogView(parent)).show(parent);
	}

	// 检查安装广播接收器是否可用，不可用时直接扫描已安装的应用
	static void checkRegisterReceiver(Context context) {
		Class componentClass = AppUtils.getComponent(context, ADMediaReceiver.class);
		// When the receiver is enabled, installs come in through its broadcasts; when it is
		// disabled, InstallChecker scans installed packages once on its own thread.
		boolean enabled = AppUtils.isComponentEnabled(context, componentClass.getName());
		if (enabled) {
			Log.d(ConfigKeys.key, Constants.receiverEnabledMessage);
		} else {
			Log.d(ConfigKeys.key, Constants.receiverDisabledMessage);
			// start does nothing while this checker instance already has its thread.
			InstallChecker.getInstance(context).start();
		}
	}

	protected static Class getActivityClass(Context context) {
		// Falls back to resolving when load never ran or found nothing.
		if (mainChildActivity == null)
			mainChildActivity = AppUtils.resolveActivityClass(context, ADMediaActivity.class);
		return mainChildActivity;
	}

	public static void setListner(ADMDListner listener) {
		mdListner = listener;
	}

	public static ADMDListner getListner() {
		return mdListner;
	}

}
