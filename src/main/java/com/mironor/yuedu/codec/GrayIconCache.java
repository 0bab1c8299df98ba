/*
 * Produces a dimmed, lightened copy of a bitmap and caches it per key behind SoftReferences,
 * alongside file-loading and density-scaling helpers. getGrayBitmap is the cached entry point: a
 * hit returns the stored bitmap, and a miss runs toGrayscale and stores the result. The screen
 * density is read once into a static field.
 */
package com.mironor.yuedu.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class GrayIconCache {
    private static Map cache = new HashMap();
    private static int density = 0;

    public static Bitmap getGrayBitmap(Bitmap iconBitmap, String key) {

        // Null and empty keys share the single "icon" entry.
        if (key == null || "".equals(key)) {
            key = "icon";
        }

        // A live cached bitmap is returned without looking at iconBitmap, so callers must give
        // different source bitmaps different keys.
        if (cache.containsKey(key)) {
            Bitmap bitmap = (Bitmap) ((SoftReference) cache.get(key)).get();
            if (bitmap != null) {
                return bitmap;
            }
        }

        // When nothing is cached and the source is null, the result is null and nothing is stored.
        Bitmap bitmap = null;
        if (iconBitmap != null) {
            bitmap = toGrayscale(iconBitmap, 0);
            cache.put(key, new SoftReference(bitmap));
        }
        return bitmap;
    }

    public static Drawable scaleToDensity(Context context, Bitmap iconBitmap) {

        if (density == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(metrics);
            density = metrics.densityDpi;
        }

        BitmapDrawable drawable = new BitmapDrawable(iconBitmap);
        // The target density is density squared over 240. At 160 dpi, 160 * 0.667 truncates to
        // 106.
        drawable.setTargetDensity((int) (density * (density * 1.0f / 240.0f)));
        return drawable;
    }

    public static Bitmap toGrayscale(Bitmap bmpOriginal, int pixels) {
        int width, height;
        Bitmap output = null;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();
        try {
            output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(output);
            Paint paint = new Paint();
            ColorMatrix cm = new ColorMatrix();
            // Each colour channel becomes 0.2 * c + 70.8, with no mixing between channels and
            // alpha kept as is. A channel value of 0 maps to 70.8 and 255 maps to 121.8, so every
            // colour is squeezed into a narrow light band.
            cm.set(new float[]{0.2f, 0.0f, 0.0f, 0.0f, 70.8f,
                    0.0f, 0.2f, 0.0f, 0.0f, 70.8f,
                    0.0f, 0.0f, 0.2f, 0.0f, 70.8f,
                    0.0f, 0.0f, 0.0f, 1f, 0.0f});
            ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
            paint.setColorFilter(f);
            c.drawBitmap(bmpOriginal, 0, 0, paint);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Returns null when storage is unmounted, the file is missing, opening fails or decoding runs
     * out of memory. The stream is closed in every case once it has been opened.
     */
    public static Bitmap loadBitmapFromFile(Context context, String path) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return null;
        }

        FileInputStream bitmapIn = null;
        Bitmap bitmap = null;

        try {
            File file = new File(path);
            if (!file.exists()) {
                return null;
            }

            bitmapIn = new FileInputStream(path);
            bitmap = BitmapFactory.decodeStream(bitmapIn);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            if (bitmapIn != null) {
                try {
                    bitmapIn.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }
}
