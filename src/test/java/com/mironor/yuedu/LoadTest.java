package com.mironor.yuedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.mironor.yuedu.cache.AppUtils;
import com.mironor.yuedu.cache.BookRecord;
import com.mironor.yuedu.cache.OfflineResourceManager;
import com.mironor.yuedu.cache.VersionChecker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoadTest {
    final List<String> calls = new ArrayList<String>();
    Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.server();
        TestSupport.mountStorage();
        app = RuntimeEnvironment.getApplication();
        ADMediaManager.setListner(new RecordingListener(calls));
    }

    @Test
    public void loadFetchesStoresAndReportsTheMediaAd() throws Exception {
        ADMediaManager.load(app, "demo-app", "secret");
        assertTrue(TestSupport.waitFor(() -> calls.contains("loadSuccess")));
        BookRecord stored = VersionChecker.getInstance().loadVersion(app);
        assertEquals(101, stored.index);
        assertTrue(OfflineResourceManager.areResourcesInstalled());
        assertFalse(AppUtils.isBlocked());
    }
}
