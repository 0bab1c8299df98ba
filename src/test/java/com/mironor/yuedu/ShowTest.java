/*
 * Robolectric tests of the floating ad window that ADMediaManager.show opens and of the exit-out
 * interstitial. ad() idles the main looper and then looks for the AdContainerView among the views
 * held by the shadow window manager, returning null when none is attached. loaded(n) waits until
 * onMDLoadSuccess has been recorded n times. The tests cover showing and preloading, dragging,
 * alpha, closing with a fade, removal when the host process is gone, the exit-out dialog, random
 * placement with rank-dependent buttons, and showing nothing when storage is removed.
 */
package com.mironor.yuedu;

import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION;
import static android.view.WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import com.mironor.yuedu.ad.AdContainerView;
import com.mironor.yuedu.ad.AdView;
import com.mironor.yuedu.cache.BookRecord;
import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.cache.PackageLoader;
import com.mironor.yuedu.cache.VersionChecker;
import com.mironor.yuedu.codec.FileDrawableLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShowTest {
    final List<String> calls = new ArrayList<String>();
    Context app;
    Activity host;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.start(calls);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    AdContainerView ad() {
        shadowOf(Looper.getMainLooper()).idle();
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (v instanceof AdContainerView) return (AdContainerView) v;
        }
        return null;
    }

    void loaded(int n) throws Exception {
        // The count must equal n exactly, so an extra load would make the wait time out.
        assertTrue(TestSupport.waitFor(() -> Collections.frequency(calls, "loadSuccess") == n));
    }

    static LayoutParams lp(View v) {
        return (LayoutParams) v.getLayoutParams();
    }

    @Test
    public void showPutsTheStoredAdOnScreenAndPreloadsTheNext() throws Exception {
        ADMediaManager.load(host, "demo-app", "secret");
        loaded(1);
        // Show uses up the stored record, so loadVersion then returns null, and it starts a new
        // load, which gives the second loadSuccess after show.
        ADMediaManager.show(host);
        assertNull(VersionChecker.getInstance().loadVersion(app));
        AdContainerView ad = ad();
        // By default the window sits at the top left as a TYPE_APPLICATION window, with child
        // views tagged 0, 1 and 2.
        assertEquals(Gravity.LEFT | Gravity.TOP, lp(ad).gravity);
        assertEquals(TYPE_APPLICATION, lp(ad).type);
        for (int tag = 0; tag < 3; tag++) assertNotNull(ad.findViewWithTag(tag));
        loaded(2);
        assertEquals(Arrays.asList("loadSuccess", "show", "loadSuccess"), calls);
    }

    @Test
    public void closeMoveFadeAndHostGone() throws Exception {
        ADMediaManager.load(host, "demo-app", "secret");
        loaded(1);
        BookRecord r = VersionChecker.getInstance().loadVersion(app);
        ADMediaManager.show(host);
        AdContainerView ad = ad();
        // The touch goes down at the horizontal centre, a third of the way down; moving by 50 and
        // 30 moves the window's x and y by the same amounts.
        int cx = ad.getWidth() / 2, cy = ad.getHeight() / 3;
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, cx, cy, 0));
        ad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, cx + 50, cy + 30, 0));
        assertEquals(50, lp(ad).x);
        assertEquals(30, lp(ad).y);
        // A setting of 50 gives 127 of 255 on both the window and the record's image drawable,
        // while 300 gives full opacity, so values above the top are capped.
        ADMediaManager.setAttributes(50);
        assertEquals(127 / 255f, lp(ad).alpha, 0.001);
        assertEquals(127, FileDrawableLoader.getFileDrawable(app, PackageLoader.imageFile(r).getPath()).getAlpha());
        ADMediaManager.setAttributes(300);
        assertEquals(1f, lp(ad).alpha, 0.001);
        ADMediaManager.setAttributes(50);
        ShadowView.setUseRealViewAnimations(true); // the legacy runner fails on a window's root view
        // Tag 0 closes the window, but the close callback waits for the fade; after 500 ms the
        // window is gone and onMDClose has been recorded.
        ad.findViewWithTag(0).performClick();
        assertFalse(calls.contains("close"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertTrue(calls.contains("close"));
        assertNull(ad());
        // Closing starts the next load. The next show reuses the dragged position and the alpha
        // set by the last setAttributes(50).
        loaded(2);
        ADMediaManager.show(host);
        ad = ad();
        assertEquals(50, lp(ad).x);
        assertEquals(30, lp(ad).y);
        assertEquals(127 / 255f, lp(ad).alpha, 0.001);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty process list makes the host look gone; within a second the window is removed
        // without a second close callback.
        shadowOf(am).setProcesses(new ArrayList<ActivityManager.RunningAppProcessInfo>());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(ad());
        assertEquals(1, Collections.frequency(calls, "close"));
    }

    @Test
    public void exitOutConfirmFinishesHostAndShowsTheInterstitial() throws Exception {
        ADMediaManager.showExitOutDialog(host, ADMediaManager.RIGHT_BOTTOM, "demo-app", "secret");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only dismisses the dialog and leaves the host running.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(host.isFinishing());
        ADMediaManager.showExitOutDialog(host, ADMediaManager.RIGHT_BOTTOM, "demo-app", "secret");
        // Confirming finishes the host and reports exitOut once; the interstitial then appears at
        // the right bottom as a TYPE_APPLICATION_OVERLAY window.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
        assertEquals(Arrays.asList("exitOut"), calls);
        assertTrue(TestSupport.waitFor(() -> ad() != null));
        AdContainerView ad = ad();
        assertEquals(Gravity.RIGHT | Gravity.BOTTOM, lp(ad).gravity);
        assertEquals(TYPE_APPLICATION_OVERLAY, lp(ad).type);
        // Tag 2 removes the window and opens the page with launch type 1 and the record for ad
        // 201.
        ad.findViewWithTag(2).performClick();
        assertNull(ad());
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(1, page.getIntExtra(Constants.EXTRA_LAUNCH_TYPE, -1));
        BookRecord shown = new BookRecord();
        shown.deserialize(page.getStringExtra(Constants.EXTRA_RECORD));
        assertEquals(201, shown.index);
        // Resuming puts the same container instance back on screen.
        InterstitialManager.getInstance().resumeAd();
        assertSame(ad, ad());
    }

    @Test
    public void randomPositionRankTwoAndStorageRemoved() throws Exception {
        ADMediaManager.load(host, "demo-app", "secret");
        loaded(1);
        BookRecord r = VersionChecker.getInstance().loadVersion(app);
        // The loaded record is changed to rank 2 and shown through an AdView built directly with
        // RANDOM. Gravity is chosen from three options on each axis, and rank 2 shows only the
        // view tagged 0.
        r.rank = 2;
        AdView view = new AdView(host, r, new Handler(), ADMediaManager.RANDOM, null, 0, 0, 255, false, 0);
        view.show();
        AdContainerView ad = ad();
        int g = lp(ad).gravity;
        assertTrue(Arrays.asList(Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT).contains(g & Gravity.HORIZONTAL_GRAVITY_MASK));
        assertTrue(Arrays.asList(Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM).contains(g & Gravity.VERTICAL_GRAVITY_MASK));
        assertNotNull(ad.findViewWithTag(0));
        assertNull(ad.findViewWithTag(1));
        assertNull(ad.findViewWithTag(2));
        view.destroy();
        // With storage removed, show neither opens a window nor reports onMDShow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ADMediaManager.show(host);
        assertNull(ad());
        assertFalse(calls.contains("show"));
    }
}
