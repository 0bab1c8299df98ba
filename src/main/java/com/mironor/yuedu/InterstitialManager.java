/*
 * Singleton that loads an interstitial through PackageLoader and shows it. load starts a loader
 * only when none is pending, and onResult clears that flag. A result of kind 3 replaces any
 * current view with a new AdView built with the stored adType; other kinds, state 4 or a null
 * record show nothing. ADMediaActivity reads the view to show it and ExitRunnable resumes it.
 */
package com.mironor.yuedu;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.mironor.yuedu.ad.AdView;
import com.mironor.yuedu.cache.BookRecord;
import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.cache.PackageLoader;
import com.mironor.yuedu.cache.ResultListener;
import com.mironor.yuedu.codec.ConfigKeys;

public class InterstitialManager implements ResultListener{
    private  AdView adView=null;
    private static InterstitialManager instance=null;
    /**
     * True from load until onResult, so later load calls only update adType.
     */
    private boolean loading;
    /**
     * Grid position set by every load call, even one that starts no loader, so the latest value is
     * the one used for the view.
     */
    private int adType;
    public static InterstitialManager getInstance(){
        if(instance==null)
            instance=new InterstitialManager();
        return instance;
    }
    public static InterstitialManager getCurrentInstance(){
        return instance;
    }
    public AdView getAdView() {
        return adView;
    }
    public void load(Context context,int adType,boolean background){
        this.adType=adType;
        if(!loading){
            PackageLoader loader=new PackageLoader(context, 8);
            loader.attach(context,this);
            loader.startLoading(true);
            loading=true;
        }

    }
    public void showAd() {
        if (this.adView != null) {
            this.adView.show();
        }
    }
    public void resumeAd(){
        if(adView!=null){
            this.adView.resume();
        }
    }
    public void onResult(Context context, BookRecord adInfo, int state) {
        loading=false;
        // State 4 or a null record means no ad; a record of a kind other than 3 is dropped without
        // a log line.
        if (state != 4 && adInfo != null) {
            if (adInfo.kind != 3) {
                return;
            }
            if (adInfo != null) {
                if (adView != null) {
                    // The earlier view is dismissed before its reference is replaced.
                    adView.dismiss(1);
                }
                adView=new AdView(context, adInfo, new Handler(), adType, null, 0.0F, 0.0F, 255, true, 0);
                adView.show();

            }
            return;
        }
        if (adInfo != null && adInfo.flags == 2) {
            Log.d(ConfigKeys.key, Constants.adRefusedMessage);
        }
    }

}
