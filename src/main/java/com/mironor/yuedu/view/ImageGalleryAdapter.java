/*
 * Supplies the gallery's item views from a list of bitmaps, where a null entry means the image has
 * not loaded yet. Each view is a FrameLayout with the image at child 0 and a 100x100 centred
 * progress bar at child 1. The gallery relies on that child order and on the position tag set
 * here.
 */
package com.mironor.yuedu.view;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;

import com.mironor.yuedu.codec.DrawableScaler;

import java.util.ArrayList;
import java.util.List;

class ImageGalleryAdapter extends BaseAdapter{
   /**
    * Replaced wholesale by setItems rather than copied; the gallery writes bitmaps into it by
    * index through getItems.
    */
   List items = new ArrayList();
   final ImageGallery gallery;
   ImageGalleryAdapter(ImageGallery gallery) {
      this.gallery = gallery;
   }
   
   public void setItems(List list) {
      items = list;
      this.notifyDataSetChanged();
   }
   
   public List getItems() {
      return items;
   }

   @Override
   public int getCount() {
      return items.size();
   }

   public Object getItem(int position) {
      return items.get(position);
   }

   public long getItemId(int position) {
      return position;
   }

   public View getView(int position, View convertView, ViewGroup parent) {
      FrameLayout layout;
      RoundProgressBar bar;
      // Recycled views keep their children, so only new views are built; the image and bar
      // visibility are reset below for the current position either way.
      if (convertView == null) {
         
         layout = new FrameLayout(gallery.getContext());
         ImageView  view = new ImageView(gallery.getContext());
         view.setAdjustViewBounds(true);
         view.setScaleType(ImageView.ScaleType.FIT_CENTER);
         layout.addView(view, FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
         
         Gallery.LayoutParams lLayout = new Gallery.LayoutParams(gallery.itemWidth, gallery.itemWidth);       
         layout.setLayoutParams(lLayout);
            
         bar = new RoundProgressBar(gallery.context);
         FrameLayout.LayoutParams rLayout = new FrameLayout.LayoutParams(100,100);
         rLayout.gravity = Gravity.CENTER;
         layout.addView(bar, rLayout);
         
         bar.setMax(100);
         bar.setProgress(1);
         convertView = layout;
      }
      // The tag is set again on every call so a recycled view is found under its new position by
      // findViewWithTag.
      convertView.setTag(position);
      Bitmap  image = (Bitmap)items.get(position);
      // A loaded bitmap hides the bar and shows the image; a null entry shows the bar instead.
      if (image != null) {
         Drawable drawable = DrawableScaler.toDensityDrawable(gallery.getContext(), image);
         ViewGroup container = (ViewGroup)convertView;
         ImageView img= (ImageView)container.getChildAt(0);
         RoundProgressBar bar1 = (RoundProgressBar)container.getChildAt(1);
         img.setImageDrawable(drawable);
         img.setVisibility(View.VISIBLE);
         bar1.setVisibility(View.GONE);
      } else {     
         ViewGroup container = (ViewGroup)convertView;
         ImageView img= (ImageView)container.getChildAt(0);
         RoundProgressBar bar1 = (RoundProgressBar)container.getChildAt(1);
         img.setVisibility(View.GONE);
         bar1.setVisibility(View.VISIBLE);
      }
      return convertView;
   }
}
