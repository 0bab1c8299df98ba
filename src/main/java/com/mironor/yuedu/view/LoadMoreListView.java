/*
 * A list that loads more rows at its end, triggered either by scrolling to the last item or by
 * tapping the footer text. The loading flag keeps one load running at a time: startLoad sets it
 * and runs the Job. The caller must call finishLoad afterwards to clear the flag and reset the
 * footer, then refresh to update the data.
 */
package com.mironor.yuedu.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mironor.yuedu.cache.Constants;
import com.mironor.yuedu.cache.Job;

public class LoadMoreListView extends ListView {
    private ProgressBar footerProgress = null;
    TextView footerText = null;
   private Context context;  
   int scrollState;
   boolean loading = false; 
   Job loader;
   
   public LoadMoreListView(Context context, Job loader) {                  //创建一个LoadMoreListView对象
      super(context);
      this.context = context;
      this.loader = loader; 
      initScrollListener();
   }

   /**
    * Adds the footer as a non-selectable view; refresh calls updateFooter, which dereferences
    * footerText, so this must run before refresh.
    */
   public void addFooter() {
      LinearLayout layout = new LinearLayout(context);                      //底部布局
      layout.setOrientation(LinearLayout.VERTICAL);                         //设置vertical顺序
      layout.setGravity(Gravity.CENTER);
      footerProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);    //创建进度条
      footerProgress.setIndeterminate(true);
   layout.addView(footerProgress, ViewGroup.LayoutParams.FILL_PARENT, 15);
   footerProgress.setVisibility(View.GONE);
   footerText = new TextView(context);                                       //动态创建一个TextView
   footerText.setGravity(Gravity.CENTER);
   footerText.setTextSize(25);
      footerText.setText(Constants.loadMoreText);
   footerText.setOnClickListener(new FooterClickListener(this));
   layout.addView(footerText, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);                //加入布局
   updateFooter();
   addFooterView(layout, null, false);
   }

   /**
    * Shows the progress bar only when the footer exists; repeated calls while loading do nothing.
    */
   public void startLoad() {                                               //开始加载，加载中不重复触发
      if (!loading) {
         if (footerProgress != null) {
            footerProgress.setVisibility(View.VISIBLE);                    //可以显示
         }   
         loading = true;                                                   //标记为加载中
         loader.execute();                                               //触发加载，调用loader执行
      }
   }
   
   public void finishLoad() {                                              //这个方法是加载完
      if (footerText != null) 
         footerText.setText(Constants.loadMoreText);
      if (footerProgress != null) {
         footerProgress.setVisibility(View.GONE);
      }
      loading = false;                                                     //恢复
   }
   
   /**
    * The adapter is a HeaderViewListAdapter because a footer was added, and the wrapped adapter
    * must be a BaseAdapter for this cast to succeed.
    */
   public void refresh() {                                                 //刷新
      ((BaseAdapter)((HeaderViewListAdapter)this.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
      updateFooter();
   }
     

   private void updateFooter() {                                            //更新Fotter
      // Only hides the text while the loader is not done; nothing here shows it again.
      if(!loader.isDone()) {                                                //如果loader没有结束，我们就不能显示出下面横杠TextView
         footerText.setVisibility(View.GONE);
      } 
   }

   public void initScrollListener() {
      this.setOnScrollListener(new LoadMoreScrollListener(this));           //设置滚动监听
   }
   
}
