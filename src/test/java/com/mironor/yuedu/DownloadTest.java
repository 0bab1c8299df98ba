/*
 * Robolectric tests for the APK download path against the stub ad server. They cover the download
 * button and install offer, and resuming after a connectivity change. They also check that tasks
 * begun on Wi-Fi wait while the network is mobile, and how installed packages are credited across
 * the five TaskStore categories. Helpers set the active network, point at the same download file
 * that DownloadTask uses, and read or reset the stored per-id status.
 */
package com.mironor.yuedu;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;

import com.mironor.yuedu.ad.AdContainerView;
import com.mironor.yuedu.cache.*;
import com.mironor.yuedu.download.DownloadManager;
import com.mironor.yuedu.download.DownloadTask;
import com.mironor.yuedu.stubs.StubAdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    final List<String> calls = new ArrayList<String>();
    Application app;
    Handler main = new Handler(getMainLooper());

    @Before
    public void setUp() throws Exception {
        // The shared list receives the lines TestSupport records, such as "installed 301".
        app = TestSupport.start(calls);
    }

    @Test
    public void downloadButtonSavesTheApkReportsNineAndOffersTheInstall() throws Exception {
        // Builds an ad view for record 101 with a listener that ignores every callback. Its
        // download control has tag 1.
        AdContainerView ad = new AdContainerView(app, record(101, "com.example.reader", "app101.apk"), main,
                new ProgressListener() {
                    public void onProgress(int p) {}
                    public void onComplete(int e) {}
                }, null, 255, false, false, new ColorDrawable(), 0);
        ad.findViewWithTag(1).performClick();
        // The second click finds the running task by its file name and execute returns early, so
        // only one task is ever registered.
        ad.findViewWithTag(1).performClick(); // while it runs: same task, nothing more
        Intent install = started();
        File f = file(101);
        assertArrayEquals(apk("app101.apk"), Files.readAllBytes(f.toPath()));
        assertEquals(1, DownloadManager.getInstance().getTasks().size());
        // The record is kept under category 0 with the package name as its url.
        assertEquals("com.example.reader", TaskStore.load(app, "101", 0).url);
        // After the download finishes, the stored status for id 101 decodes to "9".
        assertEquals("9", status(101));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(Constants.downloadedText,
                shadowOf(nm).getNotification(101).extras.getCharSequence("android.text").toString());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(Uri.fromFile(f), install.getData());
        assertTrue((install.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // the whole APK already on disk is offered again
        ad.findViewWithTag(1).performClick();
        // The third click finds the whole file on disk and starts the install view again. The
        // length shows nothing was appended.
        assertEquals(install.getData(), started().getData());
        assertEquals(40960, f.length());
    }

    @Test
    public void connectivityChangeResumesFromTheBytesOnDisk15sLater() throws Exception {
        // 10000 bytes of 7s stand in for a partial download so the test can check they survive the
        // resume.
        byte[] head = new byte[10000];
        Arrays.fill(head, (byte) 7);
        File f = file(101);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), head);
        // With no active network the first attempt fails and the file keeps its 10000 bytes.
        net(-1);
        AppUtils.launchDownload(app, main, false, Constants.SERVER + "/files/app101.apk", 1, "Demo", 101, "", -33, 3, null);
        DownloadTask task = DownloadManager.getInstance().getTasks().get(0);
        assertTrue(TestSupport.waitFor(() -> task.getState() == -3));
        assertEquals(10000, f.length());
        net(ConnectivityManager.TYPE_WIFI);
        new ADMediaReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // After 14 seconds the retry has not run yet; one more second starts it.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(14));
        assertEquals(-3, task.getState());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        started();
        byte[] apk = apk("app101.apk"), got = Files.readAllBytes(f.toPath());
        assertEquals(apk.length, got.length);
        // The resumed file keeps the original head and takes the rest from the server's APK, which
        // shows the Range request continued at byte 10000.
        assertArrayEquals(head, Arrays.copyOf(got, 10000));
        assertArrayEquals(Arrays.copyOfRange(apk, 10000, apk.length), Arrays.copyOfRange(got, 10000, got.length));
        assertEquals("9", status(101));
        // the resumed download reports under the category it was kept in (3: interstitial, code 6)
        assertTrue(TestSupport.waitFor(() -> TestSupport.server().reports().stream()
                .anyMatch(r -> r.matches("code=6&data=\\d*101309&.*"))));
    }

    @Test
    public void offWifiTasksStartedOnWifiWaitAndFinishedTasksAreLeft() throws Exception {
        File a = file(101), b = file(201);
        a.getParentFile().mkdirs();
        // Both files are longer than the server's copies, so each Range request is refused and
        // both tasks fail.
        Files.write(a.toPath(), new byte[60000]); // more than the file has: both fail
        Files.write(b.toPath(), new byte[60000]);
        // Task 101 starts on Wi-Fi and task 201 on mobile, which fixes the network each task
        // records.
        net(ConnectivityManager.TYPE_WIFI);
        start(101, "app101.apk");
        net(ConnectivityManager.TYPE_MOBILE);
        start(201, "app201.apk");
        List<DownloadTask> tasks = DownloadManager.getInstance().getTasks();
        assertTrue(TestSupport.waitFor(() -> tasks.get(0).getState() == -3 && tasks.get(1).getState() == -3));
        a.delete();
        b.delete();
        ADMediaReceiver receiver = new ADMediaReceiver();
        // On mobile only task 201, which was started on mobile, is resumed. Task 101 keeps its
        // failed state.
        resume(receiver);
        assertEquals(-3, tasks.get(0).getState());
        assertTrue(TestSupport.waitFor(() -> tasks.get(1).getState() == 0));
        assertEquals(49152, b.length());
        // Back on Wi-Fi the waiting task 101 resumes. The finished task 201 is left alone and
        // stays at state 0.
        net(ConnectivityManager.TYPE_WIFI);
        resume(receiver);
        assertEquals(0, tasks.get(1).getState());
        assertTrue(TestSupport.waitFor(() -> tasks.get(0).getState() == 0));
        assertEquals(40960, a.length());
    }

    @Test
    public void packageAddedCreditsOnlyIdsWhoseStatusIsEmpty() throws Exception {
        BookRecord[] got = new BookRecord[1];
        // The callback captures the credited record so the test can check its index.
        ADMediaReceiver.setCallback(r -> got[0] = r);
        TaskStore.save(app, record(101, "com.example.reader", "app101.apk"), 0);
        PreferenceCache.syncStatus(app, 101, 0, -33, 0);
        PreferenceCache.syncStatus(app, 101, 9, 9, 0);
        ADMediaReceiver receiver = new ADMediaReceiver();
        // listIds compares the status with an empty literal: a downloaded app (status 9) is not credited
        receiver.onPackageAdded(app, "com.example.reader");
        assertTrue(calls.isEmpty());
        assertNotNull(TaskStore.load(app, "101", 0));
        // Once the status for 101 is empty, the PACKAGE_ADDED broadcast credits the app once and
        // removes its record from category 0.
        emptyStatus(101);
        receiver.onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.reader")));
        assertTrue(TestSupport.waitFor(() -> got[0] != null));
        assertEquals(101, got[0].index);
        assertEquals(Arrays.asList("installed 101"), calls);
        assertNull(TaskStore.load(app, "101", 0));
    }

    @Test
    public void creditOrderIs03412AndTheScanCreditsWhenTheReceiverIsOff() throws Exception {
        // The same record is saved in all five categories to observe the order in which they are
        // credited.
        for (int c = 0; c < 5; c++) {
            TaskStore.save(app, record(301, "com.example.notes", "app101.apk"), c);
        }
        emptyStatus(301);
        // Each install credits one category, in the order 0, 3, 4, 1, 2. The next category in that
        // order must still hold the record until the last one.
        int[] order = {0, 3, 4, 1, 2};
        for (int i = 0; i < 5; i++) {
            new ADMediaReceiver().onPackageAdded(app, "com.example.notes");
            assertNull(TaskStore.load(app, "301", order[i]));
            assertEquals(i < 4, TaskStore.load(app, "301", order[Math.min(i + 1, 4)]) != null);
        }
        calls.clear();
        // With the receiver disabled, checkRegisterReceiver must find the installed package itself
        // and credit the record kept in category 3.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, ADMediaReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        PackageInfo p = new PackageInfo();
        p.packageName = "com.example.notes";
        shadowOf(app.getPackageManager()).installPackage(p);
        TaskStore.save(app, record(301, "com.example.notes", "app101.apk"), 3);
        ADMediaManager.checkRegisterReceiver(app);
        assertTrue(TestSupport.waitFor(() -> calls.contains("installed 301")));
        assertNull(TaskStore.load(app, "301", 3));
    }

    /**
     * Only the fields the download and credit paths read are filled in. link points at the stub
     * server's files.
     */
    BookRecord record(int id, String pkg, String apk) {
        BookRecord r = new BookRecord();
        r.index = id;
        r.url = pkg;
        r.author = "Demo";
        r.link = Constants.SERVER + "/files/" + apk;
        return r;
    }

    void start(int id, String apk) {
        // Category 0 and no extra listener. Which network is active when this runs decides the
        // task's recorded network.
        AppUtils.launchDownload(app, main, false, Constants.SERVER + "/files/" + apk, 1, "Demo", id, "", -33, 0, null);
    }

    void resume(ADMediaReceiver receiver) {
        receiver.onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // 15 seconds of main-looper time lets the delayed retry after a connectivity change run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(15));
    }

    Intent started() throws Exception {
        Intent[] i = new Intent[1];
        // Polls until the app starts an activity, since downloads finish on background threads.
        assertTrue(TestSupport.waitFor(() -> (i[0] = shadowOf(app).getNextStartedActivity()) != null));
        return i[0];
    }

    void net(int type) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network, so getNetworkType returns "".
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    File file(int id) {
        // The same path DownloadTask.getFile builds for the "ad" + id + ".apk" names that
        // startDownload gives its tasks.
        return new File(Environment.getExternalStorageDirectory(), Constants.downloadFolder + "/ad" + id + ".apk");
    }

    byte[] apk(String name) throws Exception {
        // The stub server's own copy of the APK, used to compare downloaded bytes.
        return Files.readAllBytes(new File(StubAdServer.defaultDataDir(), "files/" + name).toPath());
    }

    String status(int id) {
        // The stored status is encoded, so it is decoded before comparing.
        return AppUtils.decode(app.getSharedPreferences(Constants.TASK_STATE_PREFS, 0).getString(id + "", null));
    }

    void emptyStatus(int id) { // the only status listIds takes
        app.getSharedPreferences(Constants.TASK_STATE_PREFS, 0).edit().putString(id + "", "").commit();
    }
}
