package com.mironor.yuedu.cache;

import android.content.Context;
import android.content.SharedPreferences;

public class FlagStore {

    public static void setFlag(Context context, int id,boolean value){


        SharedPreferences preferenceStore = context.getSharedPreferences(Constants.FLAG_PREFS, Context.MODE_PRIVATE);
        String key =  "" + id;

        SharedPreferences.Editor editor = preferenceStore.edit();
        editor.remove(key);
        editor.putBoolean(key, value);
        editor.commit();
    }

    public static boolean getFlag(Context context, int id){

        SharedPreferences preferenceStore = context.getSharedPreferences(Constants.FLAG_PREFS, Context.MODE_PRIVATE);
        String key = "" + id;
        return preferenceStore.getBoolean(key, false);
    }

    public static void clearFlag(Context context, int id){
        SharedPreferences preferenceStore = context.getSharedPreferences(Constants.FLAG_PREFS, Context.MODE_PRIVATE);
        String key =  "" + id;
        SharedPreferences.Editor editor = preferenceStore.edit();
        editor.remove(key);
        editor.commit();
    }
}
