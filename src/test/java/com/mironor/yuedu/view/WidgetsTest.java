/*
 * Robolectric tests of the view widgets against the local test server's files: an image view that
 * reuses cached files and ignores stale downloads, the book list adapter's rows and arriving
 * icons, a gallery that swaps progress bars for bitmaps and draws page dots, a list that loads
 * more on a footer tap or at the end of a scroll, and a thumbnail row. Views are laid out by hand
 * rather than shown, and downloads go under the folder w on external storage.
 */
package com.mironor.yuedu.view;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mironor.yuedu.TestSupport;
import com.mironor.yuedu.ad.BookItemView;
import com.mironor.yuedu.cache.BookRecord;
import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.cache.ImageListAdapter;
import com.mironor.yuedu.cache.Job;
import com.mironor.yuedu.codec.FileDrawableLoader;
import com.mironor.yuedu.loader.FileDownloader;
import com.mironor.yuedu.loader.ProgressListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetsTest {
    /**
     * Base URL of the server's files folder; names such as icon101.png are appended.
     */
    static final String FILES = Constants.SERVER + "/files/";
    Application app;
    File dir;

    @Before
    public void setUp() throws Exception {
        app = TestSupport.start(null);
        dir = new File(Environment.getExternalStorageDirectory(), "w");
    }

    /**
     * Measures with exact specs and lays out at the origin, which makes a ListView create its row
     * views without an activity, so findViewWithTag can find them.
     */
    static void layout(View v, int w, int h) {
        v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, w, h);
    }

    @Test
    public void asyncImageViewShowsCachedOrDownloadedAndIgnoresStale() throws Exception {
        AsyncImageView v = new AsyncImageView(app);
        File a = new File(dir, "a.png"), b = new File(dir, "b.png"), c = new File(dir, "c.png");
        v.showImage(FILES + "icon101.png", a);
        assertTrue(TestSupport.waitFor(() -> v.getDrawable() != null));
        AsyncImageView cached = new AsyncImageView(app);
        // The URL is never fetched since a is already on disk; the same drawable instance shows
        // that loads are cached by file path.
        cached.showImage("unused", a);
        assertSame(v.getDrawable(), cached.getDrawable());
        v.showImage(FILES + "icon301.png", b);
        // Switching back to a before b arrives makes b's result stale.
        v.showImage("unused", a);
        AsyncImageView later = new AsyncImageView(app);
        later.showImage(FILES + "icon302.png", c); // queued after b: once shown, b's result has come
        assertTrue(TestSupport.waitFor(() -> later.getDrawable() != null));
        assertTrue(b.exists());
        // b was downloaded, yet v still shows a's cached drawable.
        assertSame(FileDrawableLoader.getFileDrawable(app, a.getAbsolutePath()), v.getDrawable());
    }

    /**
     * Collects TextView texts depth-first, in child order.
     */
    static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    static BookRecord record(int index, String title, String region) {
        BookRecord r = new BookRecord();
        r.index = index;
        r.title = title;
        r.region = region;
        return r;
    }

    @Test
    public void imageListAdapterFillsRowsAndSetsArrivingIcons() throws Exception {
        BookRecord good = record(301, "t301", FILES + "icon301.png");
        good.author = "Demo Notes";
        good.version = "0.9";
        // 3072 becomes "Size 3.0M" below: 3072 / 1024 = 3.0.
        good.bufferSize = 3072;
        good.path = "Notes";
        ListView list = new ListView(app);
        list.setAdapter(new ImageListAdapter(app, Arrays.asList(record(7, "t7", FILES + "none.png"), good), list));
        layout(list, 480, 800);
        // Rows are tagged with their record index.
        BookItemView bad = (BookItemView) list.findViewWithTag(7), row = (BookItemView) list.findViewWithTag(301);
        // Author, version, size and path in that order; the title is not among the row's
        // TextViews.
        assertEquals(Arrays.asList("Demo Notes", "Version 0.9", "Size 3.0M", "Notes"), texts(row, new ArrayList<String>()));
        Drawable placeholder = bad.icon.getDrawable(), first = row.icon.getDrawable();
        assertTrue(TestSupport.waitFor(() -> row.icon.getDrawable() != first)); // queued after the 404 row
        // The 404 icon leaves the placeholder in place.
        assertSame(placeholder, bad.icon.getDrawable());
        assertEquals(48, ((BitmapDrawable) row.icon.getDrawable()).getBitmap().getWidth());
        // Starts as dir, not null, so the wait can tell a pending download from one completed with
        // null.
        File[] got = new File[]{dir};
        FileDownloader.getInstance().download(app, FILES + "none.png", 7, new ProgressListener() {
            public void onProgress(int id, int progress) {}
            public void onComplete(int id, File file) { got[0] = file; }
        }, new File(dir, "none.png"));
        assertTrue(TestSupport.waitFor(() -> got[0] != dir));
        // A 404 reports a null file and leaves nothing at the target.
        assertNull(got[0]);
        assertFalse(new File(dir, "none.png").exists());
    }

    @Test
    public void galleryShowsProgressThenBitmapWithDots() throws Exception {
        Bitmap image = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Bitmap dot = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888), sel = dot.copy(dot.getConfig(), true);
        dot.eraseColor(Color.GREEN);
        sel.eraseColor(Color.RED);
        ImageGallery empty = new ImageGallery(app, 200);
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(empty);
        // x is 10 plus the action code: down at 10, move to 12, up at 11; the gallery with no
        // items must take these without throwing.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            empty.onTouchEvent(MotionEvent.obtain(0, 0, action, 10 + action, 10, 0)); // touched with no items
        ImageGallery g = new ImageGallery(app, 200);
        List<Bitmap> items = new ArrayList<Bitmap>(Arrays.asList(null, image));
        g.setItems(items);
        g.setDots(dot, sel);
        layout(g, 480, 300);
        ViewGroup cell0 = (ViewGroup) g.findViewWithTag(0), cell1 = (ViewGroup) g.findViewWithTag(1);
        // Item 0 is null: its image (child 0) is hidden and its progress bar (child 1) shown;
        // loaded item 1 hides its bar.
        assertEquals(View.GONE, cell0.getChildAt(0).getVisibility());
        assertEquals(View.VISIBLE, cell0.getChildAt(1).getVisibility());
        assertEquals(View.GONE, cell1.getChildAt(1).getVisibility());
        // Progress comes first, then the index; the bar's private progress field is read by
        // reflection.
        g.setItemProgress(40, 0);
        Field progress = RoundProgressBar.class.getDeclaredField("progress");
        progress.setAccessible(true);
        assertEquals(40, progress.getInt(cell0.getChildAt(1)));
        g.setItemBitmap(image, 0);
        // setItemBitmap writes into the caller's list, not a copy.
        assertSame(image, items.get(0));
        assertEquals(View.VISIBLE, cell0.getChildAt(0).getVisibility());
        assertEquals(View.GONE, cell0.getChildAt(1).getVisibility());
        Bitmap shot = Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888);
        layout(g, 480, 300);
        g.draw(new Canvas(shot));
        assertEquals(Color.RED, shot.getPixel(225, 280)); // (480 - 2*12 - 10) / 2 = 223, 300 - 12 - 10 = 278
        // The second dot starts 12 + 10 px after the first, at 245, so x 247 lies inside it; the
        // first dot is drawn with the selected bitmap.
        assertEquals(Color.GREEN, shot.getPixel(247, 280));
    }

    @Test
    public void loadMoreListViewLoadsOnTapAndAtTheEnd() {
        final int[] runs = {0};
        // isDone starts true; the last step sets it false to show that no load starts then.
        final boolean[] done = {true};
        LoadMoreListView list = new LoadMoreListView(app, new Job() {
            public void execute() { runs[0]++; }
            public boolean isDone() { return done[0]; }
        });
        list.addFooter();
        list.setAdapter(new ArrayAdapter<String>(app, android.R.layout.simple_list_item_1, new String[]{"a", "b"}));
        TextView footer = list.footerText;
        assertEquals(Constants.loadMoreText, footer.getText().toString());
        footer.performClick();
        footer.performClick();
        // The second tap while loading did not run the job again.
        assertEquals(Constants.loadingText, footer.getText().toString());
        assertEquals(1, runs[0]);
        list.finishLoad();
        assertEquals(Constants.loadMoreText, footer.getText().toString());
        LoadMoreScrollListener scroll = new LoadMoreScrollListener(list);
        scroll.onScroll(list, 0, 3, 3); // a layout pass while idle
        // Only after the scroll state leaves idle do onScroll calls start loads.
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
        // 0 + 2 visible is short of the 3 items, so no load.
        scroll.onScroll(list, 0, 2, 3);
        assertEquals(1, runs[0]);
        // 0 + 3 reaches the last of 3 items, which runs the job.
        scroll.onScroll(list, 0, 3, 3);
        assertEquals(2, runs[0]);
        // A load started by scrolling hides the footer.
        assertEquals(View.GONE, footer.getVisibility());
        list.finishLoad();
        done[0] = false;
        scroll.onScroll(list, 0, 3, 3);
        assertEquals(2, runs[0]);
    }

    @Test
    public void thumbnailRowKeepsTwoAndReportsTheIndex() {
        List<Drawable> thumbs = new ArrayList<Drawable>();
        for (int i = 0; i < 3; i++)
            thumbs.add(new BitmapDrawable(app.getResources(), Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888)));
        ThumbnailRow row = new ThumbnailRow(app);
        row.setThumbnails(thumbs);
        // Of three thumbnails only two get a child view.
        assertEquals(2, row.getChildCount());
        // Each child's layout height is its drawable's intrinsic height.
        assertEquals(thumbs.get(1).getIntrinsicHeight(), row.getChildAt(1).getLayoutParams().height);
        final List<Integer> clicks = new ArrayList<Integer>();
        row.setListener(index -> clicks.add(index));
        row.getChildAt(1).performClick();
        assertEquals(Arrays.asList(1), clicks);
        // Index 2 has no child and none is added; index 0 replaces the first child's drawable.
        row.setThumbnail(thumbs.get(2), 2);
        row.setThumbnail(thumbs.get(2), 0);
        assertEquals(2, row.getChildCount());
        assertSame(thumbs.get(2), ((android.widget.ImageView) row.getChildAt(0)).getDrawable());
    }
}
