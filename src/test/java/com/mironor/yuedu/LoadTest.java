/*
 * Robolectric tests of ADMediaManager.load and the PackageLoader beneath it. A successful fetch
 * stores the record, its image and the UI resource pack. A stored record is answered without the
 * network, a refused app is blocked, a down server is reported as a failure, and a half-downloaded
 * resource pack is completed. Some tests watch the listener through calls; others attach directly
 * to a PackageLoader, whose callback passes state 4 both when the app is refused and when the
 * server is down.
 */
package com.mironor.yuedu;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.mironor.yuedu.cache.AppUtils;
import com.mironor.yuedu.cache.BookRecord;
import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.cache.OfflineResourceManager;
import com.mironor.yuedu.cache.PackageLoader;
import com.mironor.yuedu.cache.VersionChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadTest {
    final List<String> calls = new ArrayList<String>();
    Application app;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.start(calls);
    }

    @Test
    public void loadFetchesStoresAndReportsTheMediaAd() throws Exception {
        // With the demo-app credentials the server answers with ad 101, whose author is "Demo
        // Reader".
        ADMediaManager.load(app, "demo-app", "secret");
        assertTrue(TestSupport.waitFor(() -> calls.contains("loadSuccess")));
        BookRecord stored = VersionChecker.getInstance().loadVersion(app);
        assertEquals(101, stored.index);
        assertEquals("Demo Reader", stored.author);
        assertTrue(PackageLoader.imageFile(stored).length() > 0);
        // A successful load also installs the resource pack and leaves the app unblocked.
        assertTrue(OfflineResourceManager.areResourcesInstalled());
        assertFalse(AppUtils.isBlocked());
    }

    @Test
    public void storedRecordIsAnsweredAtOnceWithoutTheServer() throws Exception {
        BookRecord record = new BookRecord();
        // The record is saved and the server stopped before load, and calls is checked without any
        // waiting, so success must be reported from storage before load returns.
        record.index = 7;
        VersionChecker.getInstance().saveVersion(app, record);
        TestSupport.stopServer();
        ADMediaManager.load(app, "demo-app", "secret");
        assertEquals(Arrays.asList("loadSuccess"), calls);
    }

    @Test
    public void refusedAppIsBlockedAndTheNextLoadOnlyShowsTheToast() throws Exception {
        List<Integer> states = new ArrayList<Integer>();
        // The loader is given no credentials when it is built, so they are saved to SettingsStore
        // before startLoading; its listener records only the state.
        PackageLoader loader = new PackageLoader(app, 0);
        loader.attach(app, (context, record, state) -> states.add(state));
        com.mironor.yuedu.cache.SettingsStore.saveCredentials(app, "blocked-app", "secret");
        loader.startLoading(true);
        assertTrue(TestSupport.waitFor(() -> !states.isEmpty()));
        // Exactly one callback, with state 4, and the blocked flag is set afterwards.
        assertEquals(Arrays.asList(4), states);
        assertTrue(AppUtils.isBlocked());

        // Once blocked, load shows only the blockedText toast after the looper runs: nothing is
        // stored and no listener call is made.
        ADMediaManager.load(app, "blocked-app", "secret");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Constants.blockedText, ShadowToast.getTextOfLatestToast());
        assertNull(VersionChecker.getInstance().loadVersion(app));
        assertTrue(calls.isEmpty());
    }

    @Test
    public void serverDownReportsFailureAndNoSuccess() throws Exception {
        TestSupport.stopServer();
        List<Object> results = new ArrayList<Object>();
        PackageLoader loader = new PackageLoader(app, 0);
        loader.attach(app, (context, record, state) -> results.addAll(Arrays.asList(record, state)));
        loader.startLoading(true);
        assertTrue(TestSupport.waitFor(() -> !results.isEmpty()));
        // A down server gives a null record with state 4, the same state as a refusal.
        assertEquals(Arrays.asList(null, 4), results);

        ADMediaManager.load(app, "demo-app", "secret");
        // The sleep and the idle give any background work time to finish; neither a success
        // callback nor a stored record may follow.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(calls.contains("loadSuccess"));
        assertNull(VersionChecker.getInstance().loadVersion(app));
    }

    @Test
    public void interruptedUiPackIsResumedFromItsPartialFile() throws Exception {
        // The whole pack is fetched directly while the server is up, to serve as the reference and
        // as the source of the partial file.
        byte[] zip = read(new URL(Constants.resourceUrl).openStream());
        String dir = Environment.getExternalStorageDirectory() + "/" + Constants.appFolder + Constants.cacheFolder
                + Constants.resourceFolder;
        // The pack must not already be installed, or the test would prove nothing.
        assertFalse(OfflineResourceManager.areResourcesInstalled());
        File partial = new File(dir + Constants.resourceTempName);
        partial.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(partial);
        // Only the first half is written, so a 10,000-byte zip leaves 5,000 bytes in the temp
        // file.
        out.write(zip, 0, zip.length / 2);
        out.close();

        // The finished zip must match the server's bytes exactly, so continuing from the partial
        // file may not repeat or lose any bytes.
        assertTrue(OfflineResourceManager.getInstance().installResources(app));
        assertArrayEquals(zip, Files.readAllBytes(new File(dir + Constants.resourceZipName).toPath()));
        assertTrue(OfflineResourceManager.areResourcesInstalled());
    }

    /**
     * Copies the stream in 4096-byte chunks until read returns -1, then closes it; if a read
     * throws, the stream is left open.
     */
    static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
