/*
 * Keeps one cached BookRecord in shared preferences and passes it to a listener. When a stored
 * record can be read and a listener is set, checkUpdate returns it with result code 3. Otherwise
 * it starts a PackageLoader with this object as its listener, and onResult saves any record that
 * arrives with code 3 before passing the result on. The checking flag drops repeat calls until a
 * result comes back.
 */
package com.mironor.yuedu.cache;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 版本检查器。
 * 
 */
public class VersionChecker implements ResultListener
{   
    private static VersionChecker instance = null;
    
    /**
     * Set when a check starts and cleared when a result is delivered; while it is set, checkUpdate
     * does nothing.
     */
    private boolean checking;
    
    private ResultListener listener = null;

    /**
     * 返回版本检查的全局单件实例。
     * 
     * @return
     */
    public static VersionChecker getInstance()
    {
        if (instance == null)
            instance = new VersionChecker();
        return instance;
    }

    /**
     * 设置监听器。
     * 
     * @param listener
     */
    public void setListener(ResultListener listener)
    {
        this.listener = listener;
    }

    public void checkUpdate(Context context)
    {
        if (!checking) {
            checking = true;
            
            BookRecord pkg = loadVersion(context);
            // Without a listener the stored record cannot be delivered, so a load is started
            // instead.
            if (pkg != null && listener != null) {
                checking = false;
                listener.onResult(context, pkg, 3);
            }
            else {
                PackageLoader loader = new PackageLoader(context, 0);
                loader.attach(context, this);
                loader.startLoading(true);
            }
        }
    }
    
    @Override
    public void onResult(Context context, BookRecord pkg, int resultCode)
    {
        checking = false;
        
        if (resultCode == 3) {
            // 保存版本信息。
            saveVersion(context, pkg);
        }
        
        if (this.listener != null) {
            this.listener.onResult(context, pkg, resultCode);
        }
    }

    public void saveVersion(Context context, BookRecord pkg)
    {
        SharedPreferences pref = context.getSharedPreferences(Constants.MEDIA_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(Constants.MEDIA_RECORD_KEY, pkg.serialize());
        editor.commit();
    }
    
    public BookRecord loadVersion(Context context)
    {
        BookRecord pkg = new BookRecord();

        SharedPreferences pref = context.getSharedPreferences(Constants.MEDIA_PREFS, Context.MODE_PRIVATE);

        String text = pref.getString(Constants.MEDIA_RECORD_KEY, null);
        // If the text is missing or deserialize rejects it, the result is null, and checkUpdate
        // falls back to loading.
        if (text == null || !pkg.deserialize(text))
            return null;
        
        return pkg;
    }
    
    /**
     * 清除版本信息。
     * 
     * @param context
     */
    public static void clearVersion(Context context)
    {
        SharedPreferences pref = context.getSharedPreferences(Constants.MEDIA_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // Once the key is removed, the next checkUpdate finds no record and loads again.
        editor.remove(Constants.MEDIA_RECORD_KEY);
        editor.commit();
    }
}
