/*
 * Forwards a thumbnail tap to the row's listener with the Integer index stored in the view's tag.
 */
package com.mironor.yuedu.view;

import android.view.View;

 class ThumbnailClickHandler implements View.OnClickListener {
   final ThumbnailRow row;
   
   ThumbnailClickHandler(ThumbnailRow row) {
      this.row = row;
   }
      public void onClick(View v) {
         row.listener.onThumbnailClick((Integer)v.getTag());
      }
}
