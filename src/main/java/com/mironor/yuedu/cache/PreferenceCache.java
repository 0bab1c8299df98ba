package com.mironor.yuedu.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public class PreferenceCache {

    static Object lock = new Object();

    public static String syncStatus(Context context, int id, int code, int status, int category) {

        synchronized (lock) {
            //更新任务状态
            int result = updateState(context, id, status);
            if (result == 1) {

                appendPair(context, id, code, category);

                refreshAll(context, category);

                String content = drainValue(context, category);
                if (content != null) {
                    new TaskThread(context, content, category, false).begin();
                }
            }
        }
        return null;
    }

    //更新任务状态
    private static int updateState(Context context, int id, int status) {

        if(status==-32){
            return 1;
        }

        SharedPreferences preferences = context.getSharedPreferences(Constants.TASK_STATE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        String stored = AppUtils.decode(preferences.getString(id+"", null));

        if(stored!=null && !"".equals(stored )){
            int stateRecord = Integer.valueOf(stored);
            if(status==9){
                if(stateRecord == -33){
                    editor.putString(id+"", AppUtils.encode(String.valueOf(status)));
                    editor.commit();
                }
            }else if(status==12){
                if(stateRecord == 9){
                    editor.putString(id+"", AppUtils.encode(String.valueOf(status)));
                    editor.commit();
                }else{
                    return 0;
                }
            }else if(status==-33){
                if(stateRecord == -33 || stateRecord==9 || stateRecord==12){
                    // 已有记录，不覆盖
                }else{
                    editor.putString(id+"", AppUtils.encode(String.valueOf(status)));
                    editor.commit();
                }
            }
        }else{
            if(status==-33){
                editor.putString(id+"", AppUtils.encode(String.valueOf(status)));
                editor.commit();
            }
        }
        return 1;
    }


    private static SharedPreferences getPrefs(Context context, int queue) {
        String name = Constants.QUEUE_PREFS;
        switch (queue) {
            case 0:
                name = Constants.QUEUE_PREFS;
                break;
            case 1:
                name = CachePrefNames.PREFS_NAME;
                break;
            case 2:
                name = SharedPrefNames.PREFS_NAME;
                break;
            case 3:
                name = "";
                break;
            case 4:
                name = Labels.PREFS_NAME;
                break;
        }
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }


    //将值编码后追加到队列中
    public static void appendValue(Context context, String value, int queue) {

        synchronized (lock) {
            if(value==null || "".equals(value))return;
            String saveValue = AppUtils.encode(value);
            if(saveValue==null || "".equals(saveValue))return;
            SharedPreferences preferences = getPrefs(context, queue);
            SharedPreferences.Editor editor = preferences.edit();
            String stored = AppUtils.decode(preferences.getString(Constants.QUEUE_KEY, null));
            if (stored == null) {
                editor.putString(Constants.QUEUE_KEY, saveValue);
                editor.commit();
            } else {
                if (stored.endsWith("")) {
                    editor.putString(Constants.QUEUE_KEY, AppUtils.encode(stored + value));
                    editor.commit();
                } else {
                    editor.putString(Constants.QUEUE_KEY, AppUtils.encode(stored + "" + value));
                    editor.commit();
                }
            }

            refreshAll(context, queue);
        }
    }

    //将ID与类型追加到队列中
    private static void appendPair(Context context, int id, int code, int queue) {

        SharedPreferences preferences = getPrefs(context, queue);
        SharedPreferences.Editor editor = preferences.edit();
        String stored = AppUtils.decode(preferences.getString(Constants.QUEUE_KEY, null));
        if (stored == null || "".equals(stored)) {
            editor.putString(Constants.QUEUE_KEY, AppUtils.encode(id + "" + code + ""));
            editor.commit();
        } else {
            editor.putString(Constants.QUEUE_KEY, AppUtils.encode(stored + id + "" + code + ""));
            editor.commit();
        }
    }

    //取出队列内容并清空
    public static String drainValue(Context context, int queue) {
        synchronized (lock) {
            SharedPreferences preferences = getPrefs(context, queue);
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

    public static boolean isReady(Context context, int queue) {
        return false;

    }

    public static ArrayList listIds(Context context){
        ArrayList ids=new ArrayList();
        SharedPreferences preferences = context.getSharedPreferences(Constants.TASK_STATE_PREFS, Context.MODE_PRIVATE);
        Set set = preferences.getAll().keySet();
        Iterator iterator = set.iterator();

        while(iterator.hasNext()){
            String key = (String) iterator.next();
            String status = AppUtils.decode(preferences.getString(key, null));
            if(status.equals("")){
                try{
                    Integer.parseInt(key);
                    ids.add(Integer.parseInt(key));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return ids;
    }

    public static ArrayList listPendingIds(Context context) {
        ArrayList ids=new ArrayList();
        SharedPreferences preferences = context.getSharedPreferences(Constants.TASK_STATE_PREFS, Context.MODE_PRIVATE);
        Set set = preferences.getAll().keySet();
        Iterator iterator = set.iterator();

        while(iterator.hasNext()){
            String key = (String) iterator.next();
            String status = AppUtils.decode(preferences.getString(key, null));
            if(status.equals("")){
                try{
                    Integer.parseInt(key);
                    ids.add(Integer.parseInt(key));
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        }
        return ids;
    }


    public static boolean hasValidState(Context context,int id){
        SharedPreferences preferences = context.getSharedPreferences(Constants.TASK_STATE_PREFS, Context.MODE_PRIVATE);
        String stored = AppUtils.decode(preferences.getString(id+"", null));
        if(stored!=null){
            int stateRecord = Integer.parseInt(stored);
            if(stateRecord >= -33){
                return true;
            }
        }
        return false;
    }

    public static void refreshAll(Context context, int queue) {

        SharedPreferences states = context.getSharedPreferences(Constants.TASK_STATE_PREFS, Context.MODE_PRIVATE);

        Set set = states.getAll().keySet();

        Iterator iterator = set.iterator();

        while(iterator.hasNext()){
            String key = (String) iterator.next();

            AppUtils.decode(states.getString(key, null));
        }
        AppUtils.decode(getPrefs(context, 0).getString(Constants.QUEUE_KEY, null));

        AppUtils.decode(getPrefs(context, 1).getString(Constants.QUEUE_KEY, null));

        AppUtils.decode(getPrefs(context, 2).getString(Constants.QUEUE_KEY, null));

    }
}
