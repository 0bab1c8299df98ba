package com.mironor.yuedu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.stubs.StubAdServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;
import java.net.URI;
import java.util.List;
import java.util.concurrent.Callable;

/** Shared test setup: the stand-in server, storage, static state and waiting on the main looper. */
public final class TestSupport {
    private static StubAdServer server;

    public static StubAdServer server() {
        if (server == null) {
            // The port comes from Constants.SERVER so the SDK's own requests reach this server.
            server = StubAdServer.start(URI.create(Constants.SERVER).getPort(), StubAdServer.defaultDataDir());
        }
        return server;
    }

    /** Fresh state, the stand-in running and storage mounted; calls, if given, records the listener's calls. */
    public static Application start(List<String> calls) throws Exception {
        reset();
        server();
        mountStorage();
        if (calls != null) {
            ADMediaManager.setListner(new RecordingListener(calls));
        }
        return RuntimeEnvironment.getApplication();
    }

    /** Stops the stand-in, so the SDK meets a server that is down; server() starts it again. */
    public static void stopServer() {
        if (server != null) {
            server.stop();
            // Clearing the field lets server() start a new one on the same port.
            server = null;
        }
    }

    public static void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Clears the singletons and flags the SDK keeps in static fields, so each test starts fresh. */
    public static void reset() throws Exception {
        // Class and static field pairs, each set to null. A renamed field throws here and fails
        // setup instead of leaking state between tests.
        String[][] fields = {
                {"com.mironor.yuedu.cache.VersionChecker", "instance"},
                {"com.mironor.yuedu.MediaAdManager", "instance"},
                {"com.mironor.yuedu.InterstitialManager", "instance"},
                {"com.mironor.yuedu.ADMediaManager", "mainChildActivity"},
                {"com.mironor.yuedu.ADMediaManager", "mdListner"},
                {"com.mironor.yuedu.ADMediaReceiver", "callback"},
                {"com.mironor.yuedu.InstallChecker", "instance"},
                {"com.mironor.yuedu.cache.TaskMonitor", "instance"},
                {"com.mironor.yuedu.cache.NetworkApi", "instance"},
                {"com.mironor.yuedu.download.DownloadManager", "instance"},
        };
        for (String[] f : fields) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        Field blocked = Class.forName("com.mironor.yuedu.cache.AppUtils").getDeclaredField("blocked");
        blocked.setAccessible(true);
        blocked.setBoolean(null, false);
        // lastState is a primitive, so it is set directly instead of nulled in the table above.
        MediaAdManager.lastState = -1;
    }

    /** Runs the main looper until the condition holds or ten seconds pass; answers the condition. */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Idling before each check runs main-thread callbacks posted by worker threads; the 20
            // ms sleep gives those threads time to work.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            // The deadline is checked after the condition, so a condition that holds at the
            // deadline still returns true.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(20);
        }
    }
}
