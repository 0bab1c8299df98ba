/*
 * Receives download events for one row image. Progress is ignored, and completion posts a
 * LoadedImageRunnable with the file and row id to the given Handler, so the icon is set on that
 * handler's thread.
 */
package com.mironor.yuedu.cache;

import android.os.Handler;

import com.mironor.yuedu.loader.ProgressListener;

import java.io.File;

class ImageLoadCallback implements ProgressListener {

    final Handler handler;
    final ImageListAdapter adapter; 
    
    ImageLoadCallback(ImageListAdapter adapter, Handler handler) {
        this.adapter = adapter;
        this.handler = handler;
    }

    public void onProgress(int id, int progress) {
    }

    public void onComplete(int id, File file) {
        LoadedImageRunnable runnable = new LoadedImageRunnable(this, file, id);
        
        this.handler.post(runnable);
    }
}
