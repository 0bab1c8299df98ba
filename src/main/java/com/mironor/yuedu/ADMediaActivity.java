/*
 * Hosts one ad in a full-screen activity, building its view with AdFactory from a record passed as
 * a serialized string in the intent. The launch type picks which controller, media ad or
 * interstitial, gets told about completion and progress. The JavaScript bridge methods post their
 * work to a Handler made on the main thread in onCreate, where ExitRunnable, DownloadRunnable and
 * LoadViewRunnable run. All exits go through finish, which releases the ad view first.
 */
package com.mironor.yuedu;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.widget.LinearLayout;

import com.mironor.yuedu.ad.AdFactory;
import com.mironor.yuedu.ad.AdHandler;
import com.mironor.yuedu.cache.AppUtils;
import com.mironor.yuedu.cache.BookRecord;
import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.cache.PreferenceCache;
import com.mironor.yuedu.cache.ProgressListener;
import com.mironor.yuedu.inter.ADMJavaInterCallback;

public class ADMediaActivity extends Activity implements ADMJavaInterCallback {
    public static final String EXTRA_KEY = Constants.EXTRA_KEY;
    /**
     * Made in initView and null before it; onBackPressed and finish check for that.
     */
    AdHandler adView = null;
    /**
     * Deserialized from EXTRA_RECORD in onCreate; ExitRunnable reads its kind and deleteFlag, and
     * DownloadRunnable reads its enabledFlag.
     */
    BookRecord adData;
    /**
     * Fixed once in onCreate from the intent extra. It steers which controller is bound, what
     * ExitRunnable reports and the download category remap.
     */
    int launchType = 0;// 0:mediaad启动。1:进入插屏启动,3:退出进入,4:退出出去
    /**
     * Made in onCreate, so its runnables run on the thread that created the activity.
     */
    Handler handler;
    ProgressListener playerController;//这个接口是给mediaad和插屏的，用来告知状态的
    /**
     * 启动广告页面
     * @param type     0:mediaad启动。1:进入插屏启动,3:退出进入,4:退出出去
     */
    public static void start(Context context, int type, String data) {
        // The intent has FLAG_ACTIVITY_NEW_TASK, so any Context can start it, not only an
        // Activity.
        context.startActivity(buildIntent(context, type, data));
    }
    public static Intent buildIntent(Context context, int type, String data) {
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(Constants.EXTRA_LAUNCH_TYPE, type);
        intent.putExtra(Constants.EXTRA_RECORD, data);
        // The target class comes from ADMediaManager, which resolves it from the app and caches
        // it, so it may differ from this class.
        intent.setClass(context, ADMediaManager.getActivityClass(context));
        return intent;
    }

    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requested before setContentView, as it must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Intent ins = getIntent();
        String data = ins.getStringExtra(Constants.EXTRA_RECORD);
        launchType = ins.getIntExtra(Constants.EXTRA_LAUNCH_TYPE, 0);
        adData = new BookRecord();
        adData.deserialize(data);
        handler = new Handler();
        // Launch type 0 takes the media ad's view, and type 1 takes the interstitial's view and
        // shows it. Other types leave playerController null, so ExitRunnable and DownloadRunnable
        // skip their controller calls.
        if (launchType == 0) {
            if (MediaAdManager.getCurrentInstance() != null) {
                playerController = MediaAdManager.getCurrentInstance().getAdView();
            }
        } else if (launchType == 1 && InterstitialManager.getCurrentInstance() != null) {
            playerController = InterstitialManager.getCurrentInstance().getAdView();
            InterstitialManager.getCurrentInstance().showAd();
        }
        initView();
    }

    private void initView() {
        LinearLayout ll = new LinearLayout(this);
        ll.setBackgroundColor(Color.WHITE);
        adView = AdFactory.create(this, this, adData);
        ll.addView((View) adView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The ad view starts loading 200 ms later; setContentView below runs first because the
        // runnable waits on the same handler.
        handler.postDelayed(new LoadViewRunnable(this), 200L);
        setContentView(ll);
    }

    @JavascriptInterface
    public void exit() {
        // Bridge calls can come on a thread other than the main one, so the exit work is posted to
        // the handler.
        handler.post(new ExitRunnable(this));
    }

    @JavascriptInterface
    public void share(String name, String desc) {
        AppUtils.shareText(this, name, desc);
    }

    @JavascriptInterface
    public void download(String url, int kind, String name, int id, String desc, int state, int category) {
        // The record is read now, on the calling thread, and handed to the runnable.
        BookRecord record = adView.getRecord();
        handler.post(new DownloadRunnable(this, category, state, url, kind, name, id, desc, record));
    }

    @JavascriptInterface
    public void updateClickState(int category, int id, int code) {
        PreferenceCache.syncStatus(this, id, code, -32, category);
    }

    // 屏蔽back
    public void onBackPressed() {
        if (adView != null) {
            // When the ad view takes the back press, nothing else happens; otherwise back runs the
            // same exit path as the script, with its controller callbacks, and not the default
            // finish.
            if (adView.handleBack()) {
                return;
            }
            exit();
        } else {
            exit();
        }
    }

    public void finish() {
        if (adView != null) {
            // The view is released before the activity finishes, whichever of the exit paths calls
            // this.
            adView.release();
        }
        super.finish();
    }



}
