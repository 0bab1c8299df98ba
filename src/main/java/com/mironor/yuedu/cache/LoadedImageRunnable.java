/*
 * Decodes a downloaded file and sets it as the icon of the list row whose tag equals the id.
 */
package com.mironor.yuedu.cache;

import android.graphics.drawable.Drawable;

import com.mironor.yuedu.ad.BookItemView;
import com.mironor.yuedu.codec.FileDrawableLoader;

import java.io.File;

class LoadedImageRunnable implements Runnable {
    
    final ImageLoadCallback callback;
    final File file;
    final int position;

    LoadedImageRunnable(ImageLoadCallback callback, File file, int pos) {
        this.callback = callback;
        this.file = file;
        this.position = pos;
    }

    public void run() {
       if (file != null && file.exists()) {
            Drawable drawable = FileDrawableLoader.getFileDrawable(this.callback.adapter.context,
                file.getAbsolutePath());
            
            if (drawable != null) {
                if (null != this.callback.adapter.listView) {
                    // The position is autoboxed to an Integer to match the Integer tag set in
                    // getView. A row that has scrolled off or been rebound to another index is not
                    // found and is skipped.
                    BookItemView itemView = (BookItemView) this.callback.adapter.listView.findViewWithTag(position);
                    if (itemView != null) {
                        itemView.setIcon(drawable);
                    }
                }
            }
        }
    }
}
