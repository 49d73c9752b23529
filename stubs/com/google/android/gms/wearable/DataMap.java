// Stand-in for Google Play services' DataMap (no registry serves it); not the real library.
package com.google.android.gms.wearable;

import java.util.HashMap;
import java.util.Map;

public class DataMap {
    private final Map<String, Object> mValues = new HashMap<String, Object>();

    public void putString(String key, String value) {
        mValues.put(key, value);
    }

    public String getString(String key) {
        // A value of another type throws ClassCastException here; the real DataMap logs a warning
        // and returns null.
        return (String) mValues.get(key);
    }

    public void putLong(String key, long value) {
        mValues.put(key, value);
    }

    public long getLong(String key) {
        Object value = mValues.get(key);
        return value == null ? 0L : (Long) value;
    }

    public void putStringArray(String key, String[] value) {
        mValues.put(key, value);
    }

    public String[] getStringArray(String key) {
        return (String[]) mValues.get(key);
    }

    public void putAsset(String key, Asset value) {
        mValues.put(key, value);
    }

    public Asset getAsset(String key) {
        return (Asset) mValues.get(key);
    }
}
