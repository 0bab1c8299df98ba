/*
 * A swipeable image gallery that draws page-indicator dots over its content, shows download
 * progress per item and fades neighbouring images while scrolling. The items are bitmaps held by
 * its adapter. Each item view is tagged with its position and holds an ImageView at child 0 and a
 * RoundProgressBar at child 1, so setItemProgress, setItemBitmap and the fade logic find views by
 * that tag. A touch-down records the selected view and its window position, which onScrollChanged
 * then compares against to compute alpha.
 */
package com.mironor.yuedu.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.ImageView;

import java.util.List;

public class ImageGallery extends Gallery {
   int itemWidth = LayoutParams.WRAP_CONTENT;
   Context context;
   private ImageGalleryAdapter galleryAdapter;
   private ImageView pressedView;
   private int[] pressedLocation;
   private int pressedPosition;
   private int screenWidth;
   private int fadeAlpha;
   private boolean touching = false;
   private ImageView leftView;
   private ImageView rightView;

   /**
    * Sets itemWidth after the two-argument constructor has already created and attached the
    * adapter; the adapter reads it only when it builds item views.
    */
   public ImageGallery(Context context, int itemWidth) {
      this(context, null);
      this.itemWidth = itemWidth;
      this.context = context;
   }
   
   public ImageGallery(Context context, AttributeSet attr) {
      super(context, attr);
      this.context = context;
      galleryAdapter = new ImageGalleryAdapter(this);
      setAdapter(galleryAdapter);
   }
   
   private Bitmap normalDot;
   private Bitmap selectedDot;
   /**
    * Both bitmaps must be non-null, since the density is set on each; drawDots uses the normal
    * dot's size for both.
    */
   public void setDots(Bitmap dot, Bitmap selection) {
      this.normalDot = dot;
      this.selectedDot = selection;
      normalDot.setDensity(240);
      selectedDot.setDensity(240);
   }
   
   @Override
   public void draw(Canvas canvas) {
      super.draw(canvas);
      drawDots(canvas);
   }
       
   private void drawDots(Canvas canvas) {
      int count = getAdapter().getCount();
      if (count > 0 && (normalDot != null && selectedDot != null)) {
         int dotWidth = normalDot.getWidth();
         int dotHeight = normalDot.getHeight();
         int dotGap = 10;
         int bottomGap = 10;
         int index = getSelectedItemPosition();
         // Centres the row of dots: for 3 dots 20 px wide in a 400 px view, left = (400 - 60 - 20)
         // / 2 = 160.
         int left = (getWidth() - dotWidth * count - dotGap * (count - 1)) / 2;
         int top = getHeight() - dotHeight - bottomGap;
         for (int i = 0; i < count; i++) {
            if (i != index) {
               canvas.drawBitmap(normalDot, left, top, null);
            } else {
               canvas.drawBitmap(selectedDot, left, top, null);
            }
            left += dotWidth + dotGap;
         }         
      }
   }
   
   public void setItems(List paths) {
      ((ImageGalleryAdapter)getAdapter()).setItems(paths);
   }
   
   public void setItemProgress(int progress, int pos) {
      // Item views are tagged with their Integer position in getView, so only views that currently
      // exist can be found; otherwise nothing changes.
      ViewGroup parent = (ViewGroup)findViewWithTag(pos);
      if (parent != null) {
         RoundProgressBar bar = (RoundProgressBar)parent.getChildAt(1);
         if (bar != null) {
            bar.setProgress(progress);   
         }
      }
   }
   
   public void setItemBitmap(Bitmap bitmap,int pos) {
      ViewGroup parent = (ViewGroup)findViewWithTag(pos);
      RoundProgressBar bar;
      ImageView image;
      if (parent != null) {        
         bar = (RoundProgressBar)parent.getChildAt(1);
         image = (ImageView)parent.getChildAt(0);
         if (bar != null) {
            bar.setVisibility(View.GONE);
         }
         if (image != null) {
            image.setVisibility(View.VISIBLE);
         }
      }
      // The bitmap is stored in the adapter list even when no view for it is on screen, so the
      // next getView shows the image; pos must be a valid index of that list.
      ImageGalleryAdapter adapter = (ImageGalleryAdapter)getAdapter();
      adapter.getItems().set(pos, bitmap);
      adapter.notifyDataSetChanged();
   }

   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      int keyCode;
      // A fling is turned into a single key step to the previous or next item rather than a free
      // scroll; swiping right moves to the previous item.
      if (isSwipeRight(e1, e2)) {
         keyCode = KeyEvent.KEYCODE_DPAD_LEFT;
      } else {
         keyCode = KeyEvent.KEYCODE_DPAD_RIGHT;
      }
      onKeyDown(keyCode, null);
      return true;     
   } 


   private boolean isSwipeRight(MotionEvent e1, MotionEvent e2) {
      return e2.getX() > e1.getX();
   } 

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      switch(event.getAction()) {
      case MotionEvent.ACTION_DOWN:
         // The selected item's view has an ImageView as child 0; with no items there is none and
         // the touch is passed on as it is.
         pressedPosition = this.getSelectedItemPosition();
         ViewGroup parent = (ViewGroup)findViewWithTag(pressedPosition);
         if (parent == null) {
            break;
         }
         pressedView = (ImageView)parent.getChildAt(0);        
         pressedLocation = new int[2];
         pressedView.getLocationInWindow(pressedLocation);
         WindowManager w = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
         screenWidth = w.getDefaultDisplay().getWidth();
         touching = true; 
         break;
      case MotionEvent.ACTION_UP:
         touching = false; 
         break;
      }
      return super.onTouchEvent(event);
   }

   @Override
   protected void onScrollChanged(int l, int t, int oldl, int oldt) {
      super.onScrollChanged(l, t, oldl, oldt);
      int[] location = new int[2];
      pressedView.getLocationInWindow(location);
      if(location[0] != pressedLocation[0]) {
         if (location[0] > pressedLocation[0]) {
            fadeAlpha = location[0] - pressedLocation[0];
            // Alpha scales the shift against the screen width minus twice the view's starting left
            // offset: with a 720 px screen, a start at 60 and a 120 px shift, fade = 120*255/600 =
            // 51, so the pressed view gets alpha 204 and the left neighbour gets 51.
            fadeAlpha = fadeAlpha*255/(screenWidth - 2*pressedLocation[0]);
            pressedView.setAlpha(255 - fadeAlpha);
            ViewGroup parent = (ViewGroup)findViewWithTag(pressedPosition - 1); 
            if (parent != null) {

               leftView = (ImageView)parent.getChildAt(0);
            }
            if (leftView != null) {
               leftView.setAlpha(fadeAlpha);
            }
         } else {
            fadeAlpha = pressedLocation[0]-location[0] ;
            fadeAlpha = fadeAlpha*255/(screenWidth - 2*pressedLocation[0]);
            pressedView.setAlpha(255 - fadeAlpha);
            ViewGroup parent = (ViewGroup)findViewWithTag(pressedPosition + 1); 
            if (parent != null) {
               rightView = (ImageView)parent.getChildAt(0);
            }
            if (rightView != null) {
               rightView.setAlpha(fadeAlpha);
            }
         }
      }
      // When the tracked view's left edge is at x 0 and no touch is in progress, the neighbours
      // are restored to full opacity.
      if (location[0] == 0) {
         if (!touching) {
            if (leftView != null) {
               leftView.setAlpha(255);
            }
            if (rightView != null) {
               rightView.setAlpha(255);
            }  
         }
      }
   }
   
}
