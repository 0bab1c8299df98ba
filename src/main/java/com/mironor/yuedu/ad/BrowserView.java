/*
 * Shows an ad's detail page in a WebView above a four-button toolbar for back, forward, refresh
 * and close. It also serves as the AdHandler that loads, backs and releases that page. The page's
 * JavaScript reaches jsCallback under the name cweb, and BrowserWebClient sends .apk links and
 * links off the ad server to openExternally. Toolbar taps pass through BrowserToolbarListener to
 * the on...Click methods, which move through the WebView history and refresh the back and forward
 * icons.
 */
package com.mironor.yuedu.ad;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ZoomButtonsController;

import com.mironor.yuedu.cache.AppUtils;
import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.cache.SettingsStore;
import com.mironor.yuedu.codec.IconFactory;
import com.mironor.yuedu.inter.ADMJavaInterCallback;

import java.lang.reflect.Field;
import java.util.List;

public class BrowserView extends LinearLayout implements AdHandler{
    private Context context;
    private WebView webView;
    private ADMJavaInterCallback jsCallback;
    private ImageView backButton, forwardButton, refreshButton, closeButton;
    /**
     * Tag values that BrowserToolbarListener switches on.
     */
    private final int TAG_BACK = 1;
    private final int TAG_FORWARD = 2;
    private final int TAG_REFRESH = 3;
    private final int TAG_CLOSE = 4;
    ProgressBar progressBar;

    private com.mironor.yuedu.cache.BookRecord info = null;
    private Drawable backIcon;
    private Drawable backIconActive;
    private Drawable forwardIcon;
    private Drawable forwardIconActive;
    private Drawable refreshIcon;
    private Drawable refreshIconPressed;
    private Drawable closeIcon;
    private Drawable closeIconPressed;

    private StateListDrawable backSelector;
    private StateListDrawable forwardSelector;
    private StateListDrawable refreshSelector;
    private StateListDrawable closeSelector;
    /**
     * Bottom margin of the WebView at 240 dpi, scaled for other densities in the constructor.
     */
    private int marginDp = 60;

    public BrowserView(Context context, ADMJavaInterCallback jsCallback, com.mironor.yuedu.cache.BookRecord info) {
        super(context);
        setBackgroundColor(0xffffffff);
        this.context = context;
        this.jsCallback = jsCallback;
        this.info = info;

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int dpi = metrics.densityDpi;
        setOrientation(LinearLayout.VERTICAL);

        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        // A horizontal progress bar 8 dp high spans the top.
        addView(progressBar, LayoutParams.MATCH_PARENT, AppUtils.dipToPx(this.context, 8));

        RelativeLayout topLayout = new RelativeLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Weight 1 gives the content area all the height below the progress bar.
        lp.weight = 1;
        addView(topLayout, lp);

        webView = new WebView(this.context);
        // Pages may open windows from script. The wide viewport with initial scale 100 renders
        // them at their own layout width.
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.setInitialScale(100);
        webView.getSettings().setUseWideViewPort(true);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Built-in zoom stays enabled for gestures, while disableZoomControls hides its on-screen
        // buttons.
        webView.getSettings().setBuiltInZoomControls(true);
        disableZoomControls(webView);
        applyZoomDensity();
        AlertDialog.Builder adb = new AlertDialog.Builder(context);
        alertDialog = adb.create();
        requestFocusFromTouch();
        // Exposes jsCallback to page scripts as the global cweb. JavaScript must be enabled above
        // for it to be reachable.
        webView.addJavascriptInterface(jsCallback, "cweb");
        webView.setWebChromeClient(new BrowserChromeClient(this));
        webView.setWebViewClient(new BrowserWebClient(this));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Keeps the page clear of the toolbar pinned at the bottom; at 480 dpi the margin is
        // 60*480/240 = 120 px.
        params.bottomMargin = marginDp * dpi / 240;

        topLayout.addView(webView, params);

        /*
         * init drawables
         */
        initDrawables();

        LinearLayout control = new LinearLayout(this.context);
        control.setBackgroundColor(0xff424142);
        LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 1);
        childParams.setMargins(5, 5, 5, 5);

        /*
         * create buttons
         */

        closeButton = new ImageView(context);
        closeButton.setTag(TAG_CLOSE);
        backButton = new ImageView(context);
        backButton.setTag(TAG_BACK);
        forwardButton = new ImageView(context);
        forwardButton.setTag(TAG_FORWARD);
        refreshButton = new ImageView(context);
        refreshButton.setTag(TAG_REFRESH);

        // These selectors were built by initDrawables above, and they are null before that call.
        backButton.setBackgroundDrawable(backSelector);
        forwardButton.setBackgroundDrawable(forwardSelector);
        refreshButton.setBackgroundDrawable(refreshSelector);
        closeButton.setBackgroundDrawable(closeSelector);

        control.addView(backButton, childParams);
        control.addView(forwardButton, childParams);
        control.addView(refreshButton, childParams);
        control.addView(closeButton, childParams);

        BrowserToolbarListener bl = new BrowserToolbarListener(this);
        closeButton.setOnClickListener(bl);
        backButton.setOnClickListener(bl);
        forwardButton.setOnClickListener(bl);
        refreshButton.setOnClickListener(bl);

        backButton.setImageDrawable(backIcon);
        forwardButton.setImageDrawable(forwardIcon);
        // Refresh and close start with their second icon variant. Back and forward start with the
        // first variant, which updateBackButton and updateForwardButton later swap.
        refreshButton.setImageDrawable(refreshIconPressed);
        closeButton.setImageDrawable(closeIconPressed);
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // Pinned to the bottom of topLayout, where it overlaps the WebView's margin area.
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        topLayout.addView(control, rlp);
    }

    /**
     * Builds a green pressed background and a gray idle background, both rounded and 30 by 40 dp,
     * shared by all four selectors. It then loads the two icon variants for each button through
     * IconFactory.
     */
    public void initDrawables() {
        GradientDrawable selected = new GradientDrawable(
                GradientDrawable.Orientation.TOP_BOTTOM, new int[]{0xff159d12,
                0xff159d12, 0xff159d12});
        selected.setCornerRadius(AppUtils.dipToPx(context, 5));
        selected.setSize(AppUtils.dipToPx(context, 30), AppUtils.dipToPx(context, 40));
        selected.setState(new int[]{android.R.attr.state_enabled});
        GradientDrawable selector = new GradientDrawable(
                GradientDrawable.Orientation.BOTTOM_TOP, new int[]{0xff424142,
                0xff424142, 0xff424142});
        selector.setCornerRadius(AppUtils.dipToPx(context, 5));
        selector.setSize(AppUtils.dipToPx(context, 30), AppUtils.dipToPx(context, 40));
        selector.setState(new int[]{android.R.attr.state_pressed});

        backSelector = new StateListDrawable();
        // A StateListDrawable uses the first matching entry, so pressed is added before enabled. A
        // pressed button is also enabled, so the other order would never show green.
        backSelector.addState(new int[]{android.R.attr.state_pressed}, selected);
        backSelector.addState(new int[]{android.R.attr.state_enabled}, selector);

        forwardSelector = new StateListDrawable();
        forwardSelector.addState(new int[]{android.R.attr.state_pressed},
                selected);
        forwardSelector
                .addState(new int[]{android.R.attr.state_enabled}, selector);

        refreshSelector = new StateListDrawable();
        refreshSelector.addState(new int[]{android.R.attr.state_pressed},
                selected);
        refreshSelector
                .addState(new int[]{android.R.attr.state_enabled}, selector);

        closeSelector = new StateListDrawable();
        closeSelector.addState(new int[]{android.R.attr.state_pressed}, selected);
        closeSelector
                .addState(new int[]{android.R.attr.state_enabled}, selector);

        backIcon = IconFactory.getIconDrawable(context, "BackBitmapWeb1_Key");
        backIconActive = IconFactory.getIconDrawable(context,
                "BackBitmapWeb2_Key");
        forwardIcon = IconFactory.getIconDrawable(context,
                "ForwardBitmapWeb1_Key");
        forwardIconActive = IconFactory.getIconDrawable(context,
                "ForwardBitmapWeb2_Key");
        refreshIcon = IconFactory.getIconDrawable(context, "FreshBitmapWeb1_Key");
        refreshIconPressed = IconFactory.getIconDrawable(context,
                "FreshBitmapWeb2_Key");
        closeIcon = IconFactory.getIconDrawable(context, "CloseBitmapWeb1_Key");
        closeIconPressed = IconFactory.getIconDrawable(context,
                "CloseBitmapWeb2_Key");

    }

    /**
     * Uses reflection to swap the WebView's private mZoomButtonsController for one whose zoom
     * controls are GONE. Where that field does not exist, the exceptions are printed and the
     * default controls stay.
     */
    public void disableZoomControls(View view) {
        try {
            Field field = WebView.class
                    .getDeclaredField("mZoomButtonsController");
            field.setAccessible(true);
            ZoomButtonsController zbc = new ZoomButtonsController(view);
            zbc.getZoomControls().setVisibility(View.GONE);
            try {
                field.set(view, zbc);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void load() {
        // Element 0 of the device info is sent as the b parameter.
        String deviceId = SettingsStore.getDeviceInfo(context)[0];
        // The URL carries the record's index, the screen dpi, fixed parameters from Constants, the
        // client id and the device id.
        webView.loadUrl(com.mironor.yuedu.cache.Constants.DETAIL_URL + info.index + "&post.dpi="
                + AppUtils.getDpi(context) + Constants.DETAIL_URL_PARAMS + "&a="
                + AppUtils.getClientId(context) + "&b=" + deviceId);
    }

    void openExternally(String url) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(url);
        intent.setData(uri);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);
        // Asks PackageManager for an activity that can view the URL, and returns without action
        // when none exists, so startActivity is never called with nothing to handle it.
        if (list == null || list.size() == 0) {
            return;
        }
        context.startActivity(intent);
    }

    public void updateBackButton() {
        // Shows the active back icon when the WebView has history to go back to, and the plain one
        // otherwise.
        if (webView.canGoBack()) {
            backButton.setImageDrawable(backIconActive);
        } else {
            backButton.setImageDrawable(backIcon);
        }
    }

    public void updateForwardButton() {
        if (webView.canGoForward()) {
            forwardButton.setImageDrawable(forwardIconActive);
        } else {
            forwardButton.setImageDrawable(forwardIcon);
        }
    }

    /**
     * Goes back one page only when history allows, then resyncs the back icon.
     */
    public void onBackClick(View view) {
        if (webView.canGoBack()) {
            webView.goBack();
        }
        updateBackButton();
    }

    public void onForwardClick(View view) {
        if (webView.canGoForward()) {
            webView.goForward();
        }
        updateForwardButton();
    }

    public void onRefreshClick(View view) {
        webView.reload();
    }

    public void onCloseClick(View view) {
        // Closing is handled by jsCallback's exit rather than by this view.
        jsCallback.exit();
    }

    /**
     * Chooses the WebView default zoom from screen density. 120 and 160 dpi give CLOSE, 240 gives
     * FAR, and any other value, such as 320, keeps MEDIUM.
     */
    public void applyZoomDensity() {

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        int dpi = metrics.densityDpi;
        WebSettings.ZoomDensity zd = WebSettings.ZoomDensity.MEDIUM;
        switch (dpi) {
            case DisplayMetrics.DENSITY_MEDIUM:
                zd = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_LOW:
                zd = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zd = WebSettings.ZoomDensity.FAR;
                break;
        }
        webView.getSettings().setDefaultZoom(zd);
    }

    @Override
    public boolean release() {
        // Passing true also removes the WebView's cached files on disk, not only the memory cache.
        webView.clearCache(true);
        webView.clearHistory();

        // Always returns false after clearing.
        return false;
    }

    @Override
    public com.mironor.yuedu.cache.BookRecord getRecord() {
        return info;
    }

    @Override
    public boolean handleBack() {
        // Returns true when a page was popped from history, so the caller treats the back key as
        // consumed. Returning false leaves the key to the caller.
        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    @Override
    public void stop() {

    }

    /**
     * Created empty in the constructor from an AlertDialog.Builder.
     */
    AlertDialog alertDialog;

}
