/*
 * Starts loading more rows when the user scrolls the list to its last item. The scroll state is
 * stored on the list so that layout passes while idle do not trigger a load.
 */
package com.mironor.yuedu.view;

import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

 class LoadMoreScrollListener implements OnScrollListener {
   final LoadMoreListView list;
   LoadMoreScrollListener(LoadMoreListView list) {
      this.list = list;
   }
   
      public void onScrollStateChanged(AbsListView view, int scrollState) {
         list.scrollState = scrollState;                                                               //记录当前滚动状态
      }
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {      //从第几个元素开始，内容可见几个，getCount()
         if (!list.loading) {                                                                //当前没有在加载
            if(list.scrollState != SCROLL_STATE_IDLE) {                                      //如果是在滚动，目前state没有停下来
               // Checks that the last visible index equals the last item index: with first 10, 5
               // visible and 15 total, 10 + 5 - 1 = 14 = 15 - 1; the count includes the footer.
               if (firstVisibleItem + visibleItemCount - 1 == totalItemCount - 1) {           //是否已滚动到最后一项，如果是就开始loading
                  list.footerText.setVisibility(View.GONE);                                   //不能显示出下面横杠TextView
                  if (list.loader.isDone()) {
                     list.startLoad();
                  }
               }
            }
         }
      }
   }
