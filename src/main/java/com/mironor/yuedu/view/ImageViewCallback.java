/*
 * Download listener for AsyncImageView that ignores progress and, on completion, posts the image
 * update to the view's handler so it runs on that handler's thread.
 */
package com.mironor.yuedu.view;

import com.mironor.yuedu.loader.ProgressListener;

import java.io.File;

 class ImageViewCallback implements ProgressListener {
   final AsyncImageView imageView;
   
   ImageViewCallback(AsyncImageView imageView) {
      this.imageView = imageView;
   }
      
   @Override
   public void onComplete(int id, File f) {
      imageView.handler.post(new SetImageRunnable(this, f));
   }
   
   @Override
   public void onProgress(int id, int progress) {
      
   }
}
