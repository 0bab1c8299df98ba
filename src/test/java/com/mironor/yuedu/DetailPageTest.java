/*
 * Robolectric tests for the ad detail activity, ADMediaActivity. They open the page for a
 * serialized record and launch type and swap its player controller for a recorder of callback
 * strings. The tests check several behaviours: the delayed WebView load and its URL, sharing,
 * click reporting, link handling, closing and back-press reports, and how download changes the
 * record's category depending on the launch type and the record's enabled flag.
 */
package com.mironor.yuedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.mironor.yuedu.cache.BookRecord;
import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.cache.ProgressListener;
import com.mironor.yuedu.cache.SettingsStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailPageTest {
    /**
     * Each test starts from an empty list because JUnit creates a new instance per test.
     */
    final List<String> calls = new ArrayList<String>();
    final ProgressListener controller = new ProgressListener() {
        public void onProgress(int position) { calls.add("progress " + position); }
        public void onComplete(int errorcode) { calls.add("complete " + errorcode); }
    };
    Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.start(null);
        SettingsStore.saveCredentials(app, "demo-app", "secret");
    }

    /**
     * Builds the page from an intent holding the serialized record. The controller is swapped in
     * after setup, so callbacks made during creation are not recorded.
     */
    ADMediaActivity open(int launchType, int index, int kind, int enabledFlag) {
        BookRecord record = new BookRecord();
        record.index = index;
        record.kind = (byte) kind;
        record.enabledFlag = (byte) enabledFlag;
        ADMediaActivity page = Robolectric.buildActivity(ADMediaActivity.class,
                ADMediaActivity.buildIntent(app, launchType, record.serialize())).setup().get();
        page.playerController = controller;
        return page;
    }

    /**
     * Runs the main-looper tasks already due, such as callbacks the page posted.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailPageLoadsTheAdAndItsBridgeAndCloseWork() throws Exception {
        ADMediaActivity page = open(0, 101, 1, 0);
        WebView web = (WebView) ExitInTest.find(page.getWindow().getDecorView(), WebView.class, null);
        // The WebView loads nothing during setup. The URL is loaded only once 200 ms of
        // main-looper time have passed.
        assertNull(shadowOf(web).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The expected URL is built from the record index 101, the screen density, the stored app
        // id "demo-app" and the first device-info value.
        assertEquals(Constants.DETAIL_URL + "101&post.dpi=" + app.getResources().getDisplayMetrics().densityDpi
                + Constants.DETAIL_URL_PARAMS + "&a=demo-app&b=" + SettingsStore.getDeviceInfo(app)[0],
                shadowOf(web).getLastLoadedUrl());

        page.share("Demo Reader", "A quiet reader");
        Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Demo Reader", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("A quiet reader", send.getStringExtra(Intent.EXTRA_TEXT));

        // This expects a report whose data starts with "1017" after a click on record 101 with
        // value 7. The report is checked on the stub server, asynchronously.
        page.updateClickState(0, 101, 7);
        assertTrue(TestSupport.waitFor(() -> TestSupport.server().reports().stream()
                .anyMatch(r -> r.startsWith("code=1&data=1017&"))));

        // A resolver is registered for the APK link so that handing it to another app can start an
        // activity.
        Intent apk = new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.SERVER + "/files/app101.apk"));
        ResolveInfo viewer = new ResolveInfo();
        viewer.activityInfo = new ActivityInfo();
        viewer.activityInfo.packageName = "com.example.browser";
        viewer.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(apk, viewer);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, apk.getDataString());
        assertEquals(apk.getData(), shadowOf(app).getNextStartedActivity().getData());
        // the cweb bridge stays on the ad server's pages
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://example.com/"));
        // A detail link on the ad server is not overridden, so the WebView loads it itself.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, Constants.SERVER + "/detail?id=102"));

        // The view tagged 4 is the close control.
        page.getWindow().getDecorView().findViewWithTag(4).performClick();
        idle();
        assertTrue(page.isFinishing());
        // Closing records a complete call with 0 and then a progress call with 0, in that order.
        assertEquals(Arrays.asList("complete 0", "progress 0"), calls);
    }

    @Test
    public void exitReportsByKindButNotForAnExitInLaunch() {
        // A kind-3 record opened with launch type 0: the back press finishes the page and reports
        // "progress 1".
        ADMediaActivity kind3 = open(0, 201, 3, 0);
        kind3.onBackPressed();
        idle();
        assertTrue(kind3.isFinishing());
        assertEquals(Arrays.asList("progress 1"), calls);

        calls.clear();
        // Launch type 3 is the exit-in launch. Its exit finishes the page without any controller
        // call.
        ADMediaActivity exitIn = open(3, 301, 1, 0);
        exitIn.exit();
        idle();
        assertTrue(exitIn.isFinishing());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void downloadRemapsCategoryZeroAndForwardsOnlyAnEnabledRecord() {
        // Launch type 1 with an enabled record: download moves category 0 to 3 and forwards
        // "complete 1" to the controller.
        ADMediaActivity inter = open(1, 202, 1, 1);
        inter.download(Constants.SERVER + "/files/app101.apk", 1, "Demo Reader", 777, "desc", -33, 0);
        idle();
        assertEquals(3, inter.adData.downloadState);
        assertEquals(Arrays.asList("complete 1"), calls);

        // An exit-in launch moves category 0 to 4. The enabled record stores no status for id 777.
        ADMediaActivity exitIn = open(3, 301, 1, 1);
        exitIn.download(Constants.SERVER + "/files/app101.apk", 1, "Demo Notes", 777, "desc", -33, 0);
        idle();
        assertEquals(4, exitIn.adData.downloadState);
        SharedPreferences states = app.getSharedPreferences(Constants.TASK_STATE_PREFS, 0);
        assertFalse(states.contains("777"));

        // With the record's flag at 0, the category stays 0 and a status for 777 is stored.
        ADMediaActivity off = open(3, 302, 1, 0);
        off.download(Constants.SERVER + "/files/app101.apk", 1, "Demo Weather", 777, "desc", -33, 0);
        idle();
        assertEquals(0, off.adData.downloadState);
        assertTrue(states.contains("777"));
    }
}
