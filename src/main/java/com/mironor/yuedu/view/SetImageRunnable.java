/*
 * Runs on the image view's handler after a download and sets the image only if the file exists and
 * its path still matches the view's current path, so an older download cannot overwrite a newer
 * request.
 */
package com.mironor.yuedu.view;

import android.graphics.drawable.Drawable;

import com.mironor.yuedu.codec.FileDrawableLoader;

import java.io.File;

 class SetImageRunnable implements Runnable {
   final ImageViewCallback owner;
   final File file;
   SetImageRunnable(ImageViewCallback owner, File file) {
      this.owner = owner;
      this.file = file;
   }
   
   public void run() {
      if (file != null) {
         if (file.exists() && owner.imageView.currentPath.equals(file.getPath())) {
            Drawable drawable = FileDrawableLoader.getFileDrawable(owner.imageView.context, file.getAbsolutePath());
            if (drawable != null) {
               owner.imageView.setImageDrawable(drawable);
            }
         }
      }
   }
}
