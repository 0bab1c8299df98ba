/*
 * Adapts a list of BookRecord items to BookItemView rows. Each row shows its cached icon file, or
 * a default icon while a download of the image starts. The row's tag and the downloader's id are
 * both the record's index, so the completion callback can find the row with findViewWithTag and
 * set its icon. loadingUrls keeps the addresses already handed to the downloader, so a later
 * getView call for the same row does not start the download again.
 */
package com.mironor.yuedu.cache;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.mironor.yuedu.ad.BookItemView;
import com.mironor.yuedu.loader.FileDownloader;
import com.mironor.yuedu.codec.FileDrawableLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends BaseAdapter {
    Context context;

    private List items;

    private Handler handler = new Handler();

    ListView listView;
    
    /**
     * isLoading checks this list before each download.
     */
    ArrayList loadingUrls = new ArrayList();

    public ImageListAdapter(Context context, List items, ListView listView) {
        this.context = context;
        this.items = items;
        this.listView = listView;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {

        if (position < items.size()) {
            return items.get(position);
        }
        return null;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup group) {
        // A recycled view is reused as it is; the cast assumes this adapter only supplies
        // BookItemView rows.
        BookItemView itemView = (view != null) ? (BookItemView) view : new BookItemView(context);

        BookRecord record = (BookRecord) this.items.get(position);
        int index = record.index;
        itemView.setTag(Integer.valueOf(index));

        itemView.setTitle(record.author);
        itemView.setSource(record.path);
        itemView.setSubtitle(record.version);
        itemView.setSize(record.bufferSize);

        itemView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.MATCH_PARENT));

        // The cache name is the last path segment of region plus ".dat", so a region ending in
        // "/cover" gives "cover.dat". A region with no slash is used whole, because lastIndexOf
        // returns -1.
        String presetFile = record.region.substring(record.region.lastIndexOf("/") + 1) + ".dat";
        String subdir = Constants.adImageFolder + String.valueOf(index);
        File targetFile = AppUtils.getFile(context, android.os.Environment.getExternalStorageDirectory() + "/" + subdir + "/", presetFile);
        if (targetFile.exists()) {
            Drawable drawable = FileDrawableLoader.getFileDrawable(this.context, targetFile.getAbsolutePath());
            if (drawable != null) {
                itemView.setIcon(drawable);
            }
        }
        else {
            itemView.icon.setImageResource(android.R.drawable.sym_def_app_icon);
            
            // Duplicates are checked by record.region, the address the download uses.
            if (!isLoading(record.region)) {
                loadingUrls.add(record.region);
                // A Handler made here is bound to the calling thread's looper, so when getView
                // runs on the UI thread the completion runnable also runs there.
                loadImage(record.region, index, new Handler(), targetFile);
            }
        }

        return itemView;
    }

    /**
     * Scans the list with equals and returns false when the list is empty.
     */
    public boolean isLoading(String url) {
        
        if (loadingUrls.size() > 0) {
            for (int i=0; i<loadingUrls.size(); i++) {
                if (url.equals(loadingUrls.get(i))) {
                    return true;
                }
            }
        }
        
        return false;
    }

    private void loadImage(String url, int index, Handler handler, File targetFile) {
        FileDownloader.getInstance().download(context,// 上下文
                url, // 下载地址
                index,
                new ImageLoadCallback(this, handler), // 回调
                targetFile); // 目标文件
    }

}
