/*
 * Stand-in for MMKV (com.tencent:mmkv). The real library keeps its values in a native store whose
 * .so files cannot load on the JVM (Robolectric); this one keeps them in one SharedPreferences
 * file. Only the members the app calls are here.
 */
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

public class MMKV {
    private static final String DEFAULT_ID = "mmkv.default";
    private static Context appContext;
    private static MMKV defaultInstance;

    private final String id;

    private MMKV(String id) {
        this.id = id;
    }

    // Looked up on each use, so an instance kept in a static field follows a later initialize().
    private SharedPreferences prefs() {
        return appContext.getSharedPreferences(id, Context.MODE_PRIVATE);
    }

    /**
     * Remembers the application context. Returns a root folder as the real one does; nothing is
     * written there, the values live in the SharedPreferences file "mmkv.default".
     */
    public static String initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        return new File(appContext.getFilesDir(), "mmkv").getAbsolutePath();
    }

    public static synchronized MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            defaultInstance = new MMKV(DEFAULT_ID);
        }
        return defaultInstance;
    }

    public boolean encode(String key, String value) {
        if (value == null) {
            return remove(key) != null;
        }
        return prefs().edit().putString(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return prefs().edit().putBoolean(key, value).commit();
    }

    public boolean encode(String key, int value) {
        return prefs().edit().putInt(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return prefs().edit().putLong(key, value).commit();
    }

    public boolean encode(String key, float value) {
        return prefs().edit().putFloat(key, value).commit();
    }

    /** Null when the key is absent or holds another type. */
    public String decodeString(String key) {
        return decodeString(key, null);
    }

    public String decodeString(String key, String defaultValue) {
        Object value = prefs().getAll().get(key);
        return value instanceof String ? (String) value : defaultValue;
    }

    public boolean decodeBool(String key) {
        return decodeBool(key, false);
    }

    public boolean decodeBool(String key, boolean defaultValue) {
        Object value = prefs().getAll().get(key);
        return value instanceof Boolean ? (Boolean) value : defaultValue;
    }

    public int decodeInt(String key) {
        return decodeInt(key, 0);
    }

    /** A number stored under another width (e.g. a long) is read as an int. */
    public int decodeInt(String key, int defaultValue) {
        Object value = prefs().getAll().get(key);
        return value instanceof Number ? ((Number) value).intValue() : defaultValue;
    }

    public long decodeLong(String key) {
        return decodeLong(key, 0L);
    }

    public long decodeLong(String key, long defaultValue) {
        Object value = prefs().getAll().get(key);
        return value instanceof Number ? ((Number) value).longValue() : defaultValue;
    }

    public float decodeFloat(String key, float defaultValue) {
        Object value = prefs().getAll().get(key);
        return value instanceof Number ? ((Number) value).floatValue() : defaultValue;
    }

    public MMKV remove(String key) {
        prefs().edit().remove(key).commit();
        return this;
    }

    public void removeValueForKey(String key) {
        remove(key);
    }
}
