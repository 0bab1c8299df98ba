/*
 * Shows an image from a local file, and downloads the file first when it is missing. When the
 * download completes, the update is posted through the handler created in the constructor, so the
 * final image is set on the thread that built the view.
 */
package com.mironor.yuedu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.widget.ImageView;

import com.mironor.yuedu.loader.FileDownloader;
import com.mironor.yuedu.codec.FileDrawableLoader;

import java.io.File;

/**
 * 运用时执行的步骤：
 * 1.创建一个ImageView实例
 * 2.调用setImageRes()先放置一张默认图片
 * 3.调用downloadImage()下载图片
*/
public class AsyncImageView extends ImageView{
   Context context;
   Handler handler;
   public  AsyncImageView(Context context) {
      super(context);
      this.context = context;
      handler = new Handler();
   }
 
   /**
    * Holds the path of the file most recently requested; a finished download updates the view only
    * if its file path still equals this, so older downloads are ignored.
    */
   String currentPath = "";
   
   /**
    * 显示图片， 首先检查下载的文件是否存在，
    * 不存在则启动下载
    * @param url
    * @param file
    */

   public void showImage(String url,File file) {
      if (file != null) {
         currentPath = file.getPath();
         if (file.exists()) {
            Drawable drawable = FileDrawableLoader.getFileDrawable(context, file.getAbsolutePath());
            if (drawable != null) {
               this.setImageDrawable(drawable);
            }
         } else {
            downloadImage(url, file);  
         }
      }
   }
   
   public void setImageRes(int resId) {
      setImageResource(resId);
   }
   
   public void downloadImage(String url, File file) {
      FileDownloader downloader =  FileDownloader.getInstance();
      downloader.download(context, url, 1, 
            new ImageViewCallback(this),
            file);
   }
}
