/*
 * Maps each MMKV ID to a private SharedPreferences file once initialize has saved the application
 * context.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Stand-in for Tencent's MMKV: the served AAR can't load its native library on the JVM.
 * Only the members this app calls; each store keeps its values for real in SharedPreferences.
 */
public class MMKV {
    private static Context appContext;

    private final SharedPreferences store;

    private MMKV(SharedPreferences store) {
        this.store = store;
    }

    public static String initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return appContext.getFilesDir() + "/mmkv";
    }

    /**
     * The mode argument is ignored here, unlike MMKV.
     */
    public static MMKV mmkvWithID(String mmapID, int mode) {
        if (appContext == null) throw new IllegalStateException("MMKV.initialize(Context) was not called");
        return new MMKV(appContext.getSharedPreferences("mmkv." + mmapID, Context.MODE_PRIVATE));
    }

    public boolean encode(String key, boolean value) {
        store.edit().putBoolean(key, value).apply();
        return true;
    }

    public boolean encode(String key, String value) {
        store.edit().putString(key, value).apply();
        return true;
    }

    public boolean encode(String key, Set<String> value) {
        store.edit().putStringSet(key, value).apply();
        return true;
    }

    public String decodeString(String key) {
        return store.getString(key, null);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        return store.getBoolean(key, defaultValue);
    }
}
