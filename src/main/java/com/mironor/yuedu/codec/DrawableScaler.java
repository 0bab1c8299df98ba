/*
 * Wraps a bitmap in a BitmapDrawable whose target density is scaled against a 240 dpi baseline.
 * The screen density is read on the first call and kept in a static field for every later call.
 */
package com.mironor.yuedu.codec;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

public class DrawableScaler {
    private static Map cache = new HashMap();
    private static Map drawableCache = new HashMap();
    private static int density = 0;

    public static Drawable toDensityDrawable(Context context, Bitmap iconBitmap) {

        if (density == 0)
        {
            DisplayMetrics metrics = new DisplayMetrics();
            ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE))
                    .getDefaultDisplay().getMetrics(metrics);
            density = metrics.densityDpi;
        }

        BitmapDrawable drawable = new BitmapDrawable(iconBitmap);
        // This squares the density ratio. At 320 dpi the target is 320 * (320 / 240) = 426.67,
        // truncated to 426. At 240 dpi it stays 240.
        drawable.setTargetDensity((int) (density * (density * 1.0f / 240.0f)));
        return drawable;
    }
}
