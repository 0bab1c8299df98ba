/*
 * Decodes images from file paths and hands them out as density-scaled drawables. getFileDrawable
 * keeps one SoftReference per path in a static map, so a drawable is reused until the collector
 * clears it and is then decoded again from disk. scaleToDensity reads the display density on its
 * first call and keeps it in a static field.
 */
package com.mironor.yuedu.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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

public class FileDrawableLoader {
    private static Map fileCache = new HashMap();
    private static Map drawableCache = new HashMap();
    private static int density = 0;

    /**
     * Returns null when external storage is not mounted, the file does not exist, opening fails,
     * or decoding runs out of memory. Otherwise it returns whatever BitmapFactory decodes.
     */
    public static Bitmap loadFileBitmap(Context context, String path) {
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

    public static Drawable getFileDrawable(Context context, String key) {
        if (drawableCache.containsKey(key)) {
            // A key can be present yet hold a cleared reference. In that case the file is decoded
            // again and the entry is replaced.
            Drawable drawable = (Drawable) ((SoftReference) drawableCache.get(key)).get();
            if (drawable != null) {
                return drawable;
            }
        }

        Bitmap bitmap = loadFileBitmap(context, key);
        if (bitmap != null) {
            Drawable drawable = scaleToDensity(context, bitmap);
            drawableCache.put(key, new SoftReference(drawable));
            return drawable;
        } else {
            return null;
        }
    }

    public static Drawable scaleToDensity(Context context, Bitmap iconBitmap) {

        if (density == 0) {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(metrics);
            density = metrics.densityDpi;
        }

        BitmapDrawable drawable = new BitmapDrawable(iconBitmap);
        // The target density is density squared over 240, so at 480 dpi it is 960.
        drawable.setTargetDensity((int) (density * (density * 1.0f / 240.0f)));
        return drawable;
    }
}
