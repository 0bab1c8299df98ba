package com.mironor.yuedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.mironor.yuedu.cache.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void resolves() {
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(AppUtils.resolveActivityClass(app, ADMediaActivity.class));
        assertEquals(ADMediaReceiver.class, AppUtils.getComponent(app, ADMediaReceiver.class));
    }
}
