/*
 * Robolectric tests of how PreferenceCache.syncStatus queues status reports and sends them to the
 * StubAdServer, and of cancelling an HttpRequestTask. newReports notes the server's report count
 * before an action and returns only the reports that arrive after it. The queue and the state kept
 * for each id are read back from shared preferences through AppUtils.decode, so the asserts
 * compare plain text.
 */
package com.mironor.yuedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.mironor.yuedu.cache.AppUtils;
import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.cache.PreferenceCache;
import com.mironor.yuedu.net.HttpRequest;
import com.mironor.yuedu.net.HttpRequestTask;
import com.mironor.yuedu.stubs.StubAdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    Application app;

    @Before
    public void setUp() throws Exception {
        // Only the state is reset here; each test starts the server itself through
        // TestSupport.server(), so one test can begin with it stopped.
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * The result of waitFor is ignored: on timeout the returned sublist is empty and the caller's
     * size assertion fails instead.
     */
    private List<String> newReports(StubAdServer server, int before) throws Exception {
        TestSupport.waitFor(() -> server.reports().size() > before);
        List<String> all = server.reports();
        return all.subList(before, all.size());
    }

    @Test
    public void eachQueueIsSentWithItsCode() throws Exception {
        StubAdServer server = TestSupport.server();
        // Pairs a queue number with the expected report code, so queue 0 sends code 1 and queue 4
        // sends code 10. The data begins with 1014, the id 101 followed by the 4 passed next to
        // it.
        int[][] queueAndCode = {{0, 1}, {1, 3}, {2, 5}, {3, 6}, {4, 10}};
        for (int[] qc : queueAndCode) {
            int before = server.reports().size();
            PreferenceCache.syncStatus(app, 101, 4, -32, qc[0]);
            List<String> got = newReports(server, before);
            assertEquals(1, got.size());
            assertTrue(got.get(0), got.get(0).startsWith("code=" + qc[1] + "&data=1014"));
        }
    }

    @Test
    public void updateStateRulesDecideWhatIsQueuedAndKept() throws Exception {
        StubAdServer server = TestSupport.server();
        int before = server.reports().size();
        PreferenceCache.syncStatus(app, 55, 3, 12, 3);
        PreferenceCache.syncStatus(app, 55, 3, -33, 3);
        PreferenceCache.syncStatus(app, 55, 3, 12, 3);
        // A 12 after -33 leaves the stored -33 in place.
        assertEquals("-33", state(55));
        PreferenceCache.syncStatus(app, 55, 3, 9, 3);
        assertEquals("9", state(55));
        PreferenceCache.syncStatus(app, 55, 3, -33, 3);
        // A -33 after 9 is sent but does not replace the stored 9.
        assertEquals("9", state(55));
        PreferenceCache.syncStatus(app, 55, 3, 12, 3);
        assertEquals("12", state(55));
        PreferenceCache.syncStatus(app, 56, 3, -32, 3);
        // A -32 is sent for id 56 but stores no state for it.
        assertNull(state(56));
        // the 12 before any state, -33, 9, -33 again, 12 after 9 and -32 are sent; 12 after -33 is not
        TestSupport.waitFor(() -> server.reports().size() >= before + 6);
        // The sleep and the exact count make sure no seventh report arrives late.
        Thread.sleep(300);
        assertEquals(before + 6, server.reports().size());
    }

    @Test
    public void aReportThatCannotBeSentGoesBackIntoItsQueue() throws Exception {
        TestSupport.stopServer();
        // The server is down, so the report for id 77 is put back in queue 1, where it is stored
        // as 774.
        PreferenceCache.syncStatus(app, 77, 4, -32, 1);
        assertTrue(TestSupport.waitFor(() -> "774".equals(queued(CachePrefsName()))));

        StubAdServer server = TestSupport.server();
        int before = server.reports().size();
        PreferenceCache.syncStatus(app, 78, 4, -32, 1);
        // With the server back, the next report in queue 1 carries the queued entry and the new
        // one together: code 3 and data 774784, which is 774 followed by 784.
        assertEquals(Arrays.asList("code=3&data=774784&e=&a=&d="), strip(newReports(server, before)));
    }

    @Test
    public void aRunningRequestIsAbortedByCancel() throws Exception {
        // Listens on a free loopback port with a backlog of 1 and never replies; the 10-second
        // accept timeout stops the test from hanging if the task never connects.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            silent.setSoTimeout(10000);
            HttpRequestTask hung = new HttpRequestTask(app, new HttpRequest("http://127.0.0.1:" + silent.getLocalPort() + "/"));
            Thread running = new Thread(hung::execute);
            running.start();
            Socket request = silent.accept(); // never answered
            // Cancel is called from the test thread and must unblock execute within 3 seconds,
            // leaving the task in state -3.
            hung.cancel();
            running.join(3000);
            assertFalse(running.isAlive());
            assertEquals(-3, hung.getState());
            request.close();
        }
    }

    private static String CachePrefsName() {
        return com.mironor.yuedu.cache.CachePrefNames.PREFS_NAME;
    }

    private String queued(String prefs) {
        return AppUtils.decode(app.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString(Constants.QUEUE_KEY, null));
    }

    private String state(int id) {
        return AppUtils.decode(app.getSharedPreferences(Constants.TASK_STATE_PREFS, Context.MODE_PRIVATE)
                .getString(id + "", null));
    }

    private static List<String> strip(List<String> reports) {
        // Only the first report is kept, and its d value, from &d= to the end, is blanked so the
        // string can be compared exactly.
        return Arrays.asList(reports.get(0).replaceAll("&d=[^&]*$", "&d="));
    }
}
