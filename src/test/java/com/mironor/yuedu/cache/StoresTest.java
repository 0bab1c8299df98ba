/*
 * Robolectric tests of the cache package: ordering and the three-record cap of recent book
 * records, flags and credentials, a one-second countdown timer, drawn and grayed icons with their
 * caches, and resuming the offline resource download from the local test server. Each test resets
 * TestSupport first and passes the Robolectric application to the stores.
 */
package com.mironor.yuedu.cache;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.mironor.yuedu.TestSupport;
import com.mironor.yuedu.codec.GrayIconCache;
import com.mironor.yuedu.codec.IconFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Native graphics gives real pixels, which the getPixel checks need.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoresTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Sleeps 3 ms so successive saves differ in time, the tie-breaker after priority.
     */
    void save(int index, int priority) throws Exception {
        BookRecord r = new BookRecord();
        r.index = index;
        r.priority = priority;
        RecentRecordStore.saveRecord(app, r);
        Thread.sleep(3);
    }

    /**
     * Stored indexes in load order, each followed by a space, e.g. "2 3 1 ".
     */
    String order() {
        String s = "";
        for (BookRecord r : RecentRecordStore.loadRecords(app)) s += r.index + " ";
        return s;
    }

    @Test
    public void recentRecordStoreKeepsThreeByPriorityThenTime() throws Exception {
        save(1, 0);
        save(2, 5);
        save(3, 0);
        // Priority 5 puts 2 first; among priority 0 the newer 3 precedes 1.
        assertEquals("2 3 1 ", order());
        save(4, 0); // replaces the newest, 3
        assertEquals("2 4 1 ", order());
        save(1, 0); // a stored id is rewritten in place
        // Rewriting 1 makes it the newest priority-0 record, so it passes 4.
        assertEquals("2 1 4 ", order());
    }

    @Test
    public void flagAndSettingsStores() {
        FlagStore.setFlag(app, 5, true);
        assertTrue(FlagStore.getFlag(app, 5));
        assertFalse(FlagStore.getFlag(app, 6));
        FlagStore.clearFlag(app, 5);
        assertFalse(FlagStore.getFlag(app, 5));
        SettingsStore.saveCredentials(app, "app", "key");
        assertArrayEquals(new String[]{"app", "key"}, SettingsStore.loadCredentials(app));
        assertEquals(100061, SettingsStore.readAssetVersion(app));
    }

    @Test
    public void countdownTicksOnceASecondAndStopsAtZero() throws Exception {
        List<Integer> ticks = new CopyOnWriteArrayList<Integer>();
        long start = System.currentTimeMillis();
        CountdownTimer timer = new CountdownTimer(2, left -> ticks.add(left));
        timer.start();
        timer.start(); // ignored while running
        assertTrue(TestSupport.waitFor(() -> ticks.contains(0)));
        // Two one-second ticks, with 100 ms of slack.
        assertTrue(System.currentTimeMillis() - start >= 1900);
        timer.start(); // ignored at zero
        Thread.sleep(1200);
        // Exactly [1, 0]: neither extra start added ticks, and the starting value 2 is never
        // reported.
        assertEquals(Arrays.asList(1, 0), ticks);
    }

    @Test
    public void iconsAreDrawn() {
        Bitmap dot = IconFactory.getIcon(app, "BlueSpotBitmap_Key");
        assertEquals(12, dot.getWidth());
        // The center holds the drawn color while the corner stays transparent.
        assertEquals(-16477987, dot.getPixel(6, 6));
        assertEquals(0, Color.alpha(dot.getPixel(0, 0)));
        assertSame(dot, IconFactory.getIcon(app, "BlueSpotBitmap_Key"));
        assertNull(IconFactory.getIcon(app, "NoSuch_Key"));
        assertEquals(40, IconFactory.getIconDrawable(app, "CloseBitmapWeb1_Key").getIntrinsicWidth()); // 60 px at 240 dpi
        Bitmap white = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        Bitmap gray = GrayIconCache.getGrayBitmap(white, "w");
        int p = gray.getPixel(1, 1); // 0.2 * 255 + 70.8
        // White gives 0.2 * 255 + 70.8 = 121.8; the delta of 1 accepts it rounded or truncated.
        assertEquals(122, Color.red(p), 1);
        // Equal red and blue mean gray; alpha stays opaque.
        assertEquals(Color.red(p), Color.blue(p));
        assertEquals(255, Color.alpha(p));
        assertSame(gray, GrayIconCache.getGrayBitmap(white, "w"));
        assertNull(GrayIconCache.getGrayBitmap(null, "other"));
    }

    @Test
    public void offlineResourcesResumeOnlyOnMatchingRanges() throws Exception {
        TestSupport.server();
        TestSupport.mountStorage();
        OfflineResourceManager m = OfflineResourceManager.getInstance();
        File zip = new File(Environment.getExternalStorageDirectory(), "ui.zip"), part = new File(zip + ".tmp");
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("Content-Range", "bytes 0-2/3");
        // Without Accept-Ranges the stream is refused even though it covers all 3 bytes from 0.
        assertFalse(m.saveResumableStream(new ByteArrayInputStream(new byte[3]), zip, headers));
        headers.put("Accept-Ranges", "bytes");
        headers.put("Content-Range", "bytes 5-9/10");
        // Ranges are accepted now, but the body starts at byte 5 and no part file has been written
        // yet in this test.
        assertFalse(m.saveResumableStream(new ByteArrayInputStream(new byte[5]), zip, headers));
        assertFalse(zip.exists());
        try (InputStream in = new URL(Constants.resourceUrl).openStream()) {
            Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        byte[] full = Files.readAllBytes(part.toPath());
        // Keeps the first 5 bytes, as an interrupted download would.
        Files.write(part.toPath(), Arrays.copyOf(full, 5));
        // Resuming from offset 5 must rebuild the whole resource in ui.zip.
        assertTrue(m.downloadFile(Constants.resourceUrl, 5, zip));
        assertArrayEquals(full, Files.readAllBytes(zip.toPath()));
    }
}
