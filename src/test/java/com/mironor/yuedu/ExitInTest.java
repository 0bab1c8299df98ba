/*
 * Robolectric tests, with native graphics so decoded bitmaps can be compared pixel by pixel, of
 * the exit-in dialog that ADMediaManager.showExitInDialog opens over a host activity. Each test
 * begins with TestSupport.start, which clears the SDK's static state, starts the StubAdServer,
 * mounts storage and records listener callbacks into calls. The first test waits for the rows and
 * their icons to load, then clicks a row, cancel, back and exit in that order, showing the dialog
 * again between steps. The second checks that a refused app still gets an empty list with both
 * buttons.
 */
package com.mironor.yuedu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.mironor.yuedu.ad.BookItemView;
import com.mironor.yuedu.cache.AppUtils;
import com.mironor.yuedu.cache.BookRecord;
import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.stubs.StubAdServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExitInTest {
    /**
     * Filled by the RecordingListener installed in setUp; the tests check that it stays empty
     * until the exit button is pressed.
     */
    final List<String> calls = new ArrayList<String>();
    Application app;
    Activity host;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.start(calls);
        // Built through setup(), so the activity is created, started and resumed before the dialog
        // is attached; its isFinishing flag tells whether exit finished it.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void exitInDialogListsTheAdsAndItsRowAndButtonsWork() throws Exception {
        // The dialog appears at once but its list fills later, so the row count and icons are
        // polled through waitFor, which idles the main looper between checks.
        ADMediaManager.showExitInDialog(host, "demo-app", "secret");
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) find(dialog.getWindow().getDecorView(), ListView.class, null);
        // Rows are tagged with ad indexes 301 and 302, and each icon must match its PNG. Icons can
        // arrive after the rows, so all three conditions are polled together.
        assertTrue(TestSupport.waitFor(() -> list.getCount() == 2 && iconShown(list, 301) && iconShown(list, 302)));

        // Clicking position 1, the second row, must start ADMediaActivity with launch type 3 and
        // the row's record serialized in EXTRA_RECORD; the decoded index 302 ties the row to the
        // second ad.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(ADMediaActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(3, started.getIntExtra(Constants.EXTRA_LAUNCH_TYPE, -1));
        BookRecord opened = new BookRecord();
        opened.deserialize(started.getStringExtra(Constants.EXTRA_RECORD));
        assertEquals(302, opened.index);

        // Cancel and back only dismiss the dialog: the host keeps running and no listener callback
        // is made.
        find(dialog.getWindow().getDecorView(), Button.class, Constants.cancelText).performClick();
        assertFalse(dialog.isShowing());
        // Shown again because cancel dismissed it, so that onBackPressed acts on a visible dialog.
        dialog.show();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertFalse(host.isFinishing());
        assertTrue(calls.isEmpty());

        dialog.show();
        // Of the three actions, only exit finishes the host, and it reports onMDExitInFinish
        // exactly once.
        find(dialog.getWindow().getDecorView(), Button.class, Constants.exitText).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(host.isFinishing());
        assertEquals(Arrays.asList("exitIn"), calls);
    }

    @Test
    public void refusedAppStillGetsExitAndCancel() throws Exception {
        ADMediaManager.showExitInDialog(host, "blocked-app", "secret");
        // The blocked flag is set from the refused response; the sleep and the extra idle give the
        // dialog's remaining main-thread work time to land before it is inspected.
        assertTrue(TestSupport.waitFor(AppUtils::isBlocked));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        assertTrue(dialog.isShowing());
        // With no ads the list is empty, but both buttons are still laid out and shown.
        assertEquals(0, ((ListView) find(root, ListView.class, null)).getCount());
        assertTrue(find(root, Button.class, Constants.exitText).isShown());
        assertTrue(find(root, Button.class, Constants.cancelText).isShown());
    }

    /**
     * Finds the row by its tag, which equals the ad index. A missing row or a non-bitmap drawable
     * gives false; otherwise the pixels are compared with the decoded file, so index 301 is
     * checked against files/icon301.png in the server's data directory.
     */
    static boolean iconShown(ListView list, int index) throws Exception {
        BookItemView row = list.findViewWithTag(index);
        Drawable icon = row == null ? null : row.icon.getDrawable();
        return icon instanceof BitmapDrawable && ((BitmapDrawable) icon).getBitmap().sameAs(BitmapFactory.decodeStream(
                new ByteArrayInputStream(Files.readAllBytes(new File(StubAdServer.defaultDataDir(), "files/icon" + index + ".png").toPath()))));
    }

    /**
     * Depth-first, pre-order search that returns the first match or null. When text is given, the
     * matching view is cast to Button, so a text filter only works with Button or one of its
     * subclasses.
     */
    static View find(View view, Class<?> type, String text) {
        if (type.isInstance(view) && (text == null || text.equals(((Button) view).getText().toString()))) {
            return view;
        }
        // The instanceof test is part of the loop condition, so a leaf view ends the loop before
        // any cast is made.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
