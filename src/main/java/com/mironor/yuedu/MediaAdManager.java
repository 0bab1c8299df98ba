/*
 * Singleton behind the floating media ad. loadAd starts TaskMonitor once per instance and asks
 * VersionChecker for a record, and onResult tells the listener when one loaded. show takes the
 * stored record and clears it, builds and shows an AdView when storage is ready, then calls loadAd
 * again for the next record. Closing the view saves its offsets for the next show. When the
 * monitor stops, the instance is marked finished and its view destroyed, and getInstance then
 * builds a new one.
 */
package com.mironor.yuedu;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.mironor.yuedu.ad.AdDismissListener;
import com.mironor.yuedu.ad.AdView;
import com.mironor.yuedu.cache.BookRecord;
import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.cache.OfflineResourceManager;
import com.mironor.yuedu.cache.ResultListener;
import com.mironor.yuedu.cache.StateListener;
import com.mironor.yuedu.cache.TaskMonitor;
import com.mironor.yuedu.cache.VersionChecker;
import com.mironor.yuedu.codec.ConfigKeys;

public class MediaAdManager implements StateListener,ResultListener,AdDismissListener {
    private AdView adView = null;
    private Handler handler = null;
    private boolean loading;
    private boolean showing;
    private boolean requested;
    private boolean finished;
    private static MediaAdManager instance = null;
    private int type;
    private float offsetX = 0;
    private float offsetY = 0;
    private int alpha = 255;
    /**
     * Static and read by ExitRunnable, which sends an extra completion when it is not -1.
     */
    public static int lastState = -1;
    public static MediaAdManager getInstance() {
        // A finished instance is replaced, while getCurrentInstance can still return the finished
        // one.
        if ((instance != null&&instance.finished) || instance == null) {
            instance = new MediaAdManager();
        }
        return instance;
    }
    public static MediaAdManager getCurrentInstance(){
        return instance;
    }
    public AdView getAdView() {
        return adView;
    }

    public synchronized void loadAd(Context context, boolean checkFie) {
        if (!this.loading) {
            // The monitor starts once per instance; later loads only ask VersionChecker again.
            if (!this.requested) {
                TaskMonitor.getInstance(context, this).startMonitoring();
                this.requested = true;
            }
            // Set before the check; onResult and onAdClosed clear it, so repeated loadAd calls
            // before a result start nothing.
            this.loading = true;
            VersionChecker checker = VersionChecker.getInstance();
            checker.setListener(this);
            checker.checkUpdate(context);
        }
    }
    public synchronized void updateLayout(float offsetX, float offsetY, int alpha) {
        // Clamps alpha to 127..255: 50 becomes 127 and 300 becomes 255.
        this.alpha = Math.min(255, Math.max(alpha, 127));
        // Non-positive offsets keep the last stored value: the shown view's position (where it
        // was dragged to), else the one restored from the closed view.
        if (this.adView != null) {
            this.offsetX = this.adView.getOffsetX();
            this.offsetY = this.adView.getOffsetY();
        }
        if (offsetX > 0) {
            this.offsetX = offsetX;
        }
        if (offsetY > 0) {
            this.offsetY = offsetY;
        }
        if (this.adView != null) {
            this.adView.updateLayout(this.offsetX, this.offsetY, this.alpha);
        }
    }
    public synchronized void onResult(Context context, BookRecord adInfo, int state) {
        this.loading = false;
        // loading is already cleared, but a finished instance neither notifies nor makes a
        // handler.
        if (this.finished) {
            return;
        }
        this.handler = new Handler();
        // A record with a state other than 4 counts as loaded.
        if (state != 4 && adInfo != null) {
            if(ADMediaManager.getListner()!=null)
                ADMediaManager.getListner().onMDLoadSuccess();
            return;
        }
        if (adInfo != null && adInfo.flags == 2) {
            Log.d(ConfigKeys.key, Constants.adRefusedMessage);
        }
    }
    public void show(Context context, int type) {
        this.type = type;
        if (this.finished) {
            return;
        }
        // Only one view at a time; showing is cleared by onAdClosed or when no record is ready.
        if (this.showing) {
            return;
        }
        this.showing = true;
        BookRecord info = VersionChecker.getInstance().loadVersion(context);
        // The stored record is cleared right after it is read, so each record is shown at most
        // once.
        VersionChecker.getInstance().clearVersion(context);
        if (info != null && isStorageReady()) {
            this.handler = new Handler();
            this.adView = new AdView(context, info, handler, this.type, this, this.offsetX,
                    this.offsetY, this.alpha, false, 1);
            this.adView.show();
            if(ADMediaManager.getListner()!=null)
                ADMediaManager.getListner().onMDShow();
        } else {
            Log.d(ConfigKeys.key,"tag 5");
            this.showing=false;
        }
        // A new load is asked for after every show attempt, including one that showed nothing.
        this.loadAd(context,true);
    }

    //退出
    public synchronized void onMonitorStopped() {
        Log.d(ConfigKeys.key,"remove");
        // Once finished, show, onResult and onAdDismissed do nothing on this instance.
        this.finished = true;
        if (this.adView != null) {
            this.adView.destroy();
        }
        this.adView = null;
    }
    @Override
    public void onStateChanged(int state, Context context) {

    }

    /**
     * Keeps the closed view's offsets, which show passes to the next AdView so it opens where the
     * last one was.
     */
    public synchronized void onAdClosed() {
        if (this.adView != null) {
            this.offsetX = this.adView.getOffsetX();
            this.offsetY = this.adView.getOffsetY();
            this.adView = null;
        }
        this.loading = false;
        this.showing = false;
        if(ADMediaManager.getListner()!=null)
            ADMediaManager.getListner().onMDClose();
    }
    /**
     * After the monitor stops, dismissals no longer reach onAdClosed or the listener.
     */
    public void onAdDismissed() {
        if (!this.finished) {
            this.onAdClosed();
        }
    }

    public boolean isStorageReady() {
        // "mounted" is the value of Environment.MEDIA_MOUNTED; offline resources must be installed
        // as well.
        if (!"mounted".equals(Environment.getExternalStorageState())) {
            Log.d(ConfigKeys.key, Constants.storageNotMountedMessage);
            return false;
        }
        return OfflineResourceManager.areResourcesInstalled();
    }
}
