package com.mironor.yuedu.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SettingsStore {

    public static boolean saveCredentials(Context context, String appId, String secret) {
        SharedPreferences settings = context.getSharedPreferences(Constants.SETTINGS_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(Constants.APP_ID_KEY, appId);
        editor.putString(Constants.SECRET_KEY, secret);
        return editor.commit();
    }

    public static String[] loadCredentials(Context context) {
        SharedPreferences settings  = context.getSharedPreferences(Constants.SETTINGS_PREFS, Context.MODE_PRIVATE);
        String appId = settings.getString(Constants.APP_ID_KEY, "");
        String secret = settings.getString(Constants.SECRET_KEY, "");
        String[] credentials = new String[2];
        credentials[0]=appId;
        credentials[1]=secret;
        return credentials;
    }

    /**
     * Facts about this device; [0] is its id (ANDROID_ID).
     */
    public static String[] getDeviceInfo(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return new String[]{id == null ? "" : id};
    }

    public static int readAssetVersion(Context context){
        return readAssetInt(context, Constants.VERSION_ASSET, 100061);
    }

    protected static int readAssetInt(Context context, String path, int defaultValue) {
        int result = defaultValue;
        AssetManager manager = null;
        BufferedReader reader = null;
        try {
            manager = context.getAssets();
            reader = new BufferedReader(new InputStreamReader(manager.open(path,AssetManager.ACCESS_BUFFER)));
            result = Integer.valueOf(reader.readLine());
        } catch (Exception e) {
        } finally {
            try {
                if (null != reader) reader.close();
            } catch (IOException e) {}
            reader = null;
        }
        return result;
    }

}
