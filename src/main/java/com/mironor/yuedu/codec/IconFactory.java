/*
 * Draws a fixed set of small icons in code on ARGB_8888 bitmaps, chosen by a string key.
 * createIcon maps each known key to one drawing routine and colour, and returns null for any other
 * key or when a bitmap allocation runs out of memory. getIcon and getIconDrawable each keep their
 * own static map of SoftReferences, so the bitmap and the drawable for one key are drawn and
 * cached separately. toDensityDrawable reads the display density once into a static field and uses
 * it for every later drawable.
 */
package com.mironor.yuedu.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class IconFactory {
    private static Map cache = new HashMap();
    private static Map drawableCache = new HashMap();
    private static int density = 0;

    /**
     * On a miss or a cleared reference the icon is drawn again and cached. A null result is not
     * stored, so an unknown key is retried on every call.
     */
    public static Bitmap getIcon(Context context, String key) {
        if (cache.containsKey(key)) {
            Bitmap bitmap = (Bitmap) ((SoftReference) cache.get(key)).get();
            if (bitmap != null) {
                return bitmap;
            }
        }

        Bitmap bitmap = createIcon(context, key);
        if (bitmap != null) {
            cache.put(key, new SoftReference(bitmap));
            return bitmap;
        } else {
            return bitmap;
        }
    }

    /**
     * Keys are matched by exact string, and any key not listed falls through to null. Variants
     * share drawing routines and differ only in colour: all four Web1 keys pass one colour int to
     * the refresh, back, forward and close routines, and all four Web2 keys pass another.
     */
    private static Bitmap createIcon(Context context, String key) {
        try {
            if ("EmptyBitmap_Key".equals(key)) {
                return createEmptyBitmap();
            }
            if ("WhiteSpotBitmap_Key".equals(key)) {
                return createDot(Color.WHITE);
            }
            if ("BlueSpotBitmap_Key".equals(key)) {
                return createDot(-16477987);
            }
            if ("YellowSatrBitmap_Key".equals(key)) {
                return createStar(-20992);
            }
            if ("GraySatrBitmap_Key".equals(key)) {
                return createStar(-5921371);
            }
            if ("TickBitmap_Key".equals(key)) {
                return createTick();
            }
            if ("FreshBitmapRecom_Key".equals(key)) {
                return createRefreshIcon(-16342556);
            }
            if ("FreshBitmapWeb1_Key".equals(key)) {
                return createRefreshIcon(-6514020);
            }
            if ("FreshBitmapWeb2_Key".equals(key)) {
                return createRefreshIcon(-1053713);
            }
            if ("BackBitmapMore_Key".equals(key)) {
                return createBackIcon(Color.WHITE);
            }
            if ("BackBitmapWeb1_Key".equals(key)) {
                return createBackIcon(-6514020);
            }
            if ("BackBitmapWeb2_Key".equals(key)) {
                return createBackIcon(-1053713);
            }
            if ("ForwardBitmapWeb1_Key".equals(key)) {
                return createForwardIcon(-6514020);
            }
            if ("ForwardBitmapWeb2_Key".equals(key)) {
                return createForwardIcon(-1053713);
            }
            if ("CloseBitmapWeb1_Key".equals(key)) {
                return createCloseIcon(-6514020);
            }
            if ("CloseBitmapWeb2_Key".equals(key)) {
                return createCloseIcon(-1053713);
            }
            if ("BendBackBitmap_Key".equals(key)) {
                return createBendBackIcon(Color.parseColor("#AFAFAF"));
            }
            if ("MoreBitmap_Key".equals(key)) {
                return createMoreIcon(Color.parseColor(""));
            }
            if ("NormalMoreBitmap_Key".equals(key)) {
                return createMoreIcon(Color.parseColor(""));
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Works like getIcon but caches the density-scaled drawable rather than the bitmap, in a
     * separate map. A bitmap already cached by getIcon is not reused here.
     */
    public static Drawable getIconDrawable(Context context, String key) {
        if (drawableCache.containsKey(key)) {
            Drawable drawable = (Drawable) ((SoftReference) drawableCache.get(key)).get();
            if (drawable != null) {
                return drawable;
            }
        }

        Bitmap bitmap = createIcon(context, key);
        if (bitmap != null) {
            Drawable drawable = toDensityDrawable(context, bitmap);
            drawableCache.put(key, new SoftReference(drawable));
            return drawable;
        } else {
            return null;
        }
    }

    public static Drawable toDensityDrawable(Context context, Bitmap iconBitmap) {
        if (density == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(metrics);
            density = metrics.densityDpi;
        }
        BitmapDrawable drawable = new BitmapDrawable(iconBitmap);
        // The target density is density squared over 240. At 240 dpi it stays 240, and at 480 dpi
        // it becomes 960.
        drawable.setTargetDensity((int) (density * (density * 1.0f / 240.0f)));
        return drawable;
    }

    /**
     * Draws a 229 x 342 white card with an 18-pixel gray label at baseline (80, 170).
     */
    private static Bitmap createEmptyBitmap() {
        Bitmap emptyBitmap = Bitmap.createBitmap(229, 342, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(emptyBitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setTextSize(18);
        paint.setColor(Color.GRAY);
        canvas.drawText("", 80, 170, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return emptyBitmap;
    }

    /**
     * Draws a 12 x 12 anti-aliased filled circle of radius 6 centred at (6, 6), so it touches all
     * four edges.
     */
    private static Bitmap createDot(int color) {
        Bitmap dotBitmap = Bitmap.createBitmap(12, 12, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dotBitmap);
        Paint paint = new Paint();
        paint.setTextSize(18);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        canvas.drawCircle(6, 6, 6, paint);
        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return dotBitmap;
    }

    /**
     * The star is one self-crossing five-point path. With weight 0.84, coordinates from 0 to 25
     * map to 0 to 21, matching the 21 x 21 bitmap. The default winding fill rule of Path also
     * fills the pentagon in the middle.
     */
    private static Bitmap createStar(int color) {
        Bitmap starBitmap = Bitmap.createBitmap(21, 21, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(starBitmap);
        Paint paint = new Paint();
        paint.setTextSize(18);
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        Path path = new Path();
        float weight = 0.84f;
        path.moveTo(0, 8 * weight);
        path.lineTo(25 * weight, 8 * weight);
        path.lineTo(4 * weight, 25 * weight);
        path.lineTo(13 * weight, 0);
        path.lineTo(21 * weight, 25 * weight);
        path.lineTo(0, 8 * weight);
        canvas.drawPath(path, paint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return starBitmap;
    }

    /**
     * Draws a white filled check mark as one closed polygon inside the 18 x 18 bitmap.
     */
    private static Bitmap createTick() {
        Bitmap tickBitmap = Bitmap.createBitmap(18, 18, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tickBitmap);
        Paint paint = new Paint();
        paint.setTextSize(18);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);

        Path path = new Path();
        path.moveTo(2.5f, 10);
        path.lineTo(4, 8);
        path.lineTo(7.5f, 10);
        path.lineTo(15, 1.5f);
        path.lineTo(16, 3);
        path.lineTo(8.5f, 15);
        path.lineTo(2.5f, 10);
        canvas.drawPath(path, paint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();
        return tickBitmap;
    }

    /**
     * The ring is an 8-pixel-wide stroke on a circle of radius 20 centred at (30, 30). It starts
     * at 60 degrees and sweeps 300 degrees clockwise, leaving a gap between 0 and 60 degrees on
     * the lower right.
     */
    private static Bitmap createRefreshIcon(int color) {
        Bitmap refreshIcon = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(refreshIcon);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
        RectF rect = new RectF(10, 10, 50, 50);
        canvas.drawArc(rect, 60, 300, false, paint);

        paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        // The arrowhead is a filled triangle with its base from (41, 30) to (59, 30) and its tip
        // at (50, 40). It is centred on x = 50, where the clockwise arc ends, so it points the way
        // the arc is swept; filling closes the path implicitly.
        Path path = new Path();
        path.moveTo(59, 30);
        path.lineTo(50, 40);
        path.lineTo(41, 30);
        path.lineTo(50, 30);
        canvas.drawPath(path, paint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return refreshIcon;
    }

    /**
     * Draws a filled arrow pointing left. The head runs from the tip at (3, 30) back to x = 30
     * between y = 10 and 50, and the shaft is the band y = 20..40 from x = 30 to 58.
     */
    private static Bitmap createBackIcon(int color) {
        Bitmap backIcon = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(backIcon);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        Path path = new Path();
        path.moveTo(3, 30);
        path.lineTo(30, 50);
        path.lineTo(30, 40);
        path.lineTo(58, 40);
        path.lineTo(58, 20);
        path.lineTo(30, 20);
        path.lineTo(30, 10);
        path.lineTo(3, 30);
        canvas.drawPath(path, paint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return backIcon;
    }

    /**
     * Draws the mirror image of the back arrow, with the tip at (57, 30) and the shaft running
     * left to x = 3.
     */
    private static Bitmap createForwardIcon(int color) {
        Bitmap forwardIcon = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(forwardIcon);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        Path path = new Path();
        path.moveTo(57, 30);
        path.lineTo(30, 50);
        path.lineTo(30, 40);
        path.lineTo(3, 40);
        path.lineTo(3, 20);
        path.lineTo(30, 20);
        path.lineTo(30, 10);
        path.lineTo(57, 30);
        canvas.drawPath(path, paint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return forwardIcon;
    }

    /**
     * Two 10-pixel-wide lines from corner to corner of the square 12..49 form an X. drawLine uses
     * the stroke width even though the paint keeps its default fill style.
     */
    private static Bitmap createCloseIcon(int color) {
        Bitmap closeIcon = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(closeIcon);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(10);
        canvas.drawLine(12, 12, 49, 49, paint);
        canvas.drawLine(12, 49, 49, 12, paint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return closeIcon;
    }

    /**
     * Builds a bent return arrow from three pieces in one colour: a filled lower bar, a stroked
     * arc bending round on the right, and a filled left-pointing head.
     */
    private static Bitmap createBendBackIcon(int color) {
        Bitmap bendBackIcon = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bendBackIcon);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(7);

        Paint paint2 = new Paint();
        paint2.setColor(color);
        paint2.setAntiAlias(true);

        // The lower bar is a filled quadrilateral spanning y = 34..40, whose right end slopes out
        // to (45, 40).
        Path path = new Path();
        path.moveTo(23, 34);
        path.lineTo(42, 34);
        path.lineTo(45, 40);
        path.lineTo(23, 40);
        canvas.drawPath(path, paint2);

        // On the oval spanning x = 15..50 and y = 15..39, the arc runs from -60 to +60 degrees,
        // which is its right-hand side. Its ends, near (41, 17) and (41, 37), meet the head above
        // and the bar below.
        RectF rect = new RectF(15, 15, 50, 39);
        canvas.drawArc(rect, -60, 120, false, paint);

        // The head is a filled left-pointing arrow with its tip at (9, 16) and a short shaft
        // reaching to x = 41..43.
        path = new Path();
        path.moveTo(9, 16);
        path.lineTo(23, 26);
        path.lineTo(23, 20);
        path.lineTo(41, 20);
        path.lineTo(43, 14);
        path.lineTo(23, 13);
        path.lineTo(23, 7);
        path.lineTo(9, 16);
        canvas.drawPath(path, paint2);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return bendBackIcon;
    }

    /**
     * Draws three filled 10 x 10 squares in the column x = 10..20, stacked at y = 10, 25 and 40,
     * 15 pixels apart. With the default fill style, the stroke width does not enlarge them.
     */
    private static Bitmap createMoreIcon(int color) {
        Bitmap moreIcon = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(moreIcon);

        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(8);

        RectF rect = new RectF(10, 10, 20, 20);
        canvas.drawRect(rect, paint);
        rect = new RectF(10, 25, 20, 35);
        canvas.drawRect(rect, paint);
        rect = new RectF(10, 40, 20, 50);
        canvas.drawRect(rect, paint);

        canvas.save(Canvas.ALL_SAVE_FLAG);
        canvas.restore();

        return moreIcon;
    }
}
