package com.mironor.yuedu.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class PreferenceCache {

    static Object lock = new Object();

    public static String syncStatus(Context context, int bookId, int bookType, int status, int pref) {

        synchronized (lock) {
            //更新任务状态
            int result = updateState(context, bookId, status);
            if (result == 1) {

                appendPair(context, bookId, bookType, pref);

                refreshAll(context, pref);

                String content = drainValue(context, pref);
                if (content != null) {
                    new TaskThread(context, content, pref, false).begin();
                }
            }
        }
        return null;
    }

    //更新任务状态
    private static int updateState(Context context, int bookId, int status) {

        if(status==-32){
            return 1;
        }

        SharedPreferences preferences = context.getSharedPreferences(Constants.TASK_STATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String m = AppUtils.decode(preferences.getString(bookId+"", null));

        if(m!=null && !"".equals(m )){
            int stateRecord = Integer.valueOf(m);
            if(status==9){
                if(stateRecord == -33){
                    editor.putString(bookId+"", AppUtils.encode(String.valueOf(status)));
                    editor.commit();
                }
            }else if(status==12){
                if(stateRecord == 9){
                    editor.putString(bookId+"", AppUtils.encode(String.valueOf(status)));
                    editor.commit();
                }else{
                    return 0;
                }
            }else if(status==-33){
                if(stateRecord == -33 || stateRecord==9 || stateRecord==12){
                    // 已有记录，不覆盖
                }else{
                    editor.putString(bookId+"", AppUtils.encode(String.valueOf(status)));
                    editor.commit();
                }
            }
        }else{
            if(status==-33){
                editor.putString(bookId+"", AppUtils.encode(String.valueOf(status)));
                editor.commit();
            }
        }
        return 1;
    }


    private static SharedPreferences getPrefs(Context context, int stroage) {
        String index = Constants.QUEUE_PREFS;
        switch (stroage) {
            case 0:
                index = Constants.QUEUE_PREFS;
                break;
            case 1:
                index = CachePrefNames.PREFS_NAME;
                break;
            case 2:
                index = SharedPrefNames.PREFS_NAME;
                break;
            case 3:
                index = "";
                break;
            case 4:
                index = Labels.PREFS_NAME;
                break;
        }
        return context.getSharedPreferences(index, Context.MODE_PRIVATE);
    }


    //将值编码后追加到队列中
    public static void appendValue(Context context, String value, int stroage) {

        synchronized (lock) {
            if(value==null || "".equals(value))return;
            String saveValue = AppUtils.encode(value);
            if(saveValue==null || "".equals(saveValue))return;
            SharedPreferences preferences = getPrefs(context, stroage);
            SharedPreferences.Editor editor = preferences.edit();
            String m = AppUtils.decode(preferences.getString(Constants.QUEUE_KEY, null));
            if (m == null) {
                editor.putString(Constants.QUEUE_KEY, saveValue);
                editor.commit();
            } else {
                if (m.endsWith("")) {
                    editor.putString(Constants.QUEUE_KEY, AppUtils.encode(m + value));
                    editor.commit();
                } else {
                    editor.putString(Constants.QUEUE_KEY, AppUtils.encode(m + "" + value));
                    editor.commit();
                }
            }

            refreshAll(context, stroage);
        }
    }

    //将ID与类型追加到队列中
    private static void appendPair(Context context, int bookId, int bookType, int stroage) {

        SharedPreferences preferences = getPrefs(context, stroage);
        SharedPreferences.Editor editor = preferences.edit();
        String m = AppUtils.decode(preferences.getString(Constants.QUEUE_KEY, null));
        if (m == null || "".equals(m)) {
            editor.putString(Constants.QUEUE_KEY, AppUtils.encode(bookId + "" + bookType + ""));
            editor.commit();
        } else {
            editor.putString(Constants.QUEUE_KEY, AppUtils.encode(m + bookId + "" + bookType + ""));
            editor.commit();
        }
    }

    //取出队列内容并清空
    public static String drainValue(Context context, int stroage) {
        synchronized (lock) {
            SharedPreferences preferences = getPrefs(context, stroage);
            String result = preferences.getString(Constants.QUEUE_KEY, null);
            if (result == null || "".equals(result)) {
                return null;
            }else{
                SharedPreferences.Editor editor = preferences.edit();
                editor.clear();
                editor.commit();
                return AppUtils.decode(result);
            }
        }
    }

    public static boolean isReady(Context context, int stroage) {
        return false;

    }

    public static ArrayList listIds(Context context){
        ArrayList aa=new ArrayList();
        SharedPreferences preferences = context.getSharedPreferences(Constants.TASK_STATE_PREFS, Context.MODE_PRIVATE);
        Set set = preferences.getAll().keySet();
        Iterator iterator = set.iterator();

        while(iterator.hasNext()){
            String ss = (String) iterator.next();
            String status = AppUtils.decode(preferences.getString(ss, null));
            if(status.equals("")){
                try{
                    Integer.parseInt(ss);
                    aa.add(Integer.parseInt(ss));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return aa;
    }

    public static ArrayList listPendingIds(Context context) {
        ArrayList aa=new ArrayList();
        SharedPreferences preferences = context.getSharedPreferences(Constants.TASK_STATE_PREFS, Context.MODE_PRIVATE);
        Set set = preferences.getAll().keySet();
        Iterator iterator = set.iterator();

        while(iterator.hasNext()){
            String ss = (String) iterator.next();
            String status = AppUtils.decode(preferences.getString(ss, null));
            if(status.equals("")){
                try{
                    Integer.parseInt(ss);
                    aa.add(Integer.parseInt(ss));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return aa;
    }


    public static boolean hasValidState(Context context,int bookId){
        SharedPreferences preferences = context.getSharedPreferences(Constants.TASK_STATE_PREFS, Context.MODE_PRIVATE);
        String m = AppUtils.decode(preferences.getString(bookId+"", null));
        if(m!=null){
            int stateRecord = Integer.parseInt(m);
            if(stateRecord >= -33){
                return true;
            }
        }
        return false;
    }

    public static void refreshAll(Context context, int action) {

        SharedPreferences preferenceStore1 = context.getSharedPreferences(Constants.TASK_STATE_PREFS, Context.MODE_PRIVATE);

        Set set = preferenceStore1.getAll().keySet();

        Iterator iterator = set.iterator();

        while(iterator.hasNext()){
            String ss = (String) iterator.next();

            AppUtils.decode(preferenceStore1.getString(ss, null));
        }
        AppUtils.decode(getPrefs(context, 0).getString(Constants.QUEUE_KEY, null));

        AppUtils.decode(getPrefs(context, 1).getString(Constants.QUEUE_KEY, null));

        AppUtils.decode(getPrefs(context, 2).getString(Constants.QUEUE_KEY, null));

    }
}
