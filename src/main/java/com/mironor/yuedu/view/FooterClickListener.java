/*
 * Turns a tap on the list footer into a load request: unless a load is already running, the tapped
 * text view shows the loading text and loading starts.
 */
package com.mironor.yuedu.view;

import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.mironor.yuedu.cache.Constants;

 class FooterClickListener implements OnClickListener {
   final LoadMoreListView list;
   FooterClickListener(LoadMoreListView list) {
      this.list = list;
   }
   
      public void onClick(View v) {
         if (!list.loading) {
            ((TextView)v).setText(Constants.loadingText);
            list.startLoad();                                                 //开始加载
         }
      }
  }
