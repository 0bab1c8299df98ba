/*
 * A horizontal row that shows no more than the first two thumbnails of a list of drawables. Each
 * one is weighted equally, has 3 dip margins and is tagged with its index, so taps reach the
 * listener through ThumbnailClickHandler.
 */
package com.mironor.yuedu.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mironor.yuedu.cache.AppUtils;

import java.util.List;

public class ThumbnailRow extends LinearLayout {
   private Context context;
   private ImageView lastThumb;
   ThumbnailClickListener listener = null;
   
   public ThumbnailRow(Context context) {
      super(context);
      this.context = context;
      setBackgroundColor(0xffececec);
      setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
   }
         
   /**
    * Adds views without clearing existing ones, so clearThumbnails must be called before showing a
    * new set; each height is the drawable's intrinsic height.
    */
   public void setThumbnails(List  thumbnails) {
      
      for (int i = 0; i < thumbnails.size(); i++) {
         if (i > 1) {
            break;
         }
         lastThumb = new ImageView(context);
         Drawable thumbnail = (Drawable)thumbnails.get(i);
         lastThumb.setImageDrawable(thumbnail);
         lastThumb.setTag(i);

         int height = thumbnail.getIntrinsicHeight();
         
         LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
               LinearLayout.LayoutParams.WRAP_CONTENT, height);
         
         // Equal weights split the row width between the thumbnails.
         lParams.weight = 1;
         lParams.leftMargin = lParams.rightMargin = AppUtils.dipToPx(context, 3);
         lParams.topMargin = lParams.bottomMargin = AppUtils.dipToPx(context, 3);
         
         this.addView(lastThumb, lParams);
         lastThumb.setOnClickListener(new ThumbnailClickHandler(this));
      }
   }
   
   public void clearThumbnails() {
      removeAllViews();
   }
   
   /**
    * Indexes above 1 are ignored to match the two-thumbnail limit; the index must refer to an
    * existing child.
    */
   public void setThumbnail(Drawable thumbnail, int index) {
      if (index > 1) {
         return;
      }
      ImageView thumb = (ImageView)this.getChildAt(index);
      thumb.setImageDrawable(thumbnail);
   }
   
   public void setListener(ThumbnailClickListener listener) {
      this.listener = listener;
   }
}
