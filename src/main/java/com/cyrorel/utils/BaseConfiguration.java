/*
 * Key-value storage over the app's default SharedPreferences, holding one Editor for its whole
 * life. Writes go into that editor and are committed at once unless commitNow is false. In that
 * case they wait for commit() or any later committing call on the same object, such as a
 * committing put, clear or clearAll. Reads go straight to the preferences and fall back to the
 * caller's default on error.
 */
package com.cyrorel.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

public class BaseConfiguration implements IConfiguration {

    private SharedPreferences preferences;

    /**
     * Shared by every write method; staged changes belong to this instance and reach storage on
     * its next commit.
     */
    private SharedPreferences.Editor editor;

    /**
     * 构造
     */
    public BaseConfiguration(Context context) {
        preferences = getSharedPreferences(context);
        editor = preferences.edit();
        editor.commit();
    }

    /**
     * Override point for choosing another preferences file; this version returns the app-wide
     * default.
     */
    protected SharedPreferences getSharedPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }


    @Override
    public boolean putString(String entry, String value, boolean commitNow) {
        if (preferences == null)
            return false;
        boolean isSuccess = true;
        editor.putString(entry, value);
        if (commitNow)
            isSuccess = editor.commit();

        return isSuccess;
    }

    @Override
    public boolean putString(String entry, String value) {
        return putString(entry, value, true);
    }


    @Override
    public boolean putInt(String entry, int value, boolean commitNow) {
        if (preferences == null)
            return false;
        boolean isSuccess = true;
        editor.putInt(entry, value);
        if (commitNow)
            isSuccess = editor.commit();

        return isSuccess;
    }

    @Override
    public boolean putInt(String entry, int value) {
        return putInt(entry, value, true);
    }


    @Override
    public boolean putFloat(String entry, float value, boolean commitNow) {
        if (preferences == null)
            return false;
        boolean isSuccess = true;
        editor.putFloat(entry, value);
        if (commitNow)
            isSuccess = editor.commit();

        return isSuccess;
    }

    @Override
    public boolean putFloat(String entry, float value) {
        return putFloat(entry, value, true);
    }


    @Override
    public boolean putLong(String entry, long value, boolean commitNow) {
        if (preferences == null)
            return false;
        boolean isSuccess = true;
        editor.putLong(entry, value);
        if (commitNow)
            isSuccess = editor.commit();

        return isSuccess;
    }

    @Override
    public boolean putLong(String entry, long value) {
        return putLong(entry, value, true);
    }


    @Override
    public boolean putBoolean(String entry, boolean value, boolean commitNow) {
        if (preferences == null)
            return false;
        boolean isSuccess = true;
        editor.putBoolean(entry, value);
        if (commitNow)
            isSuccess = editor.commit();

        return isSuccess;
    }

    @Override
    public boolean putBoolean(String entry, boolean value) {
        return putBoolean(entry, value, true);
    }


    /**
     * Returns null when preferences are missing or reading fails, so callers must check.
     */
    @Override
    public Map<String, ?> getAll() {
        Map<String, ?> map = null;
        if (preferences != null) {
            try {
                map = preferences.getAll();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return map;
    }


    /**
     * If the entry holds another type, SharedPreferences throws ClassCastException, which is
     * caught so the default is returned. Example: a key written with putInt and read here yields
     * defaultValue.
     */
    @Override
    public String getString(String entry, String defaultValue) {
        String value = defaultValue;
        if (preferences != null) {
            try {
                value = preferences.getString(entry, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public int getInt(String entry, int defaultValue) {
        // Same fallback rules as getString, including on a type mismatch.
        int value = defaultValue;
        if (preferences != null) {
            try {
                value = preferences.getInt(entry, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public float getFloat(String entry, float defaultValue) {
        float value = defaultValue;
        if (preferences != null) {
            try {
                value = preferences.getFloat(entry, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public long getLong(String entry, long defaultValue) {
        long value = defaultValue;
        if (preferences != null) {
            try {
                value = preferences.getLong(entry, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }

    @Override
    public boolean getBoolean(String entry, boolean defaultValue) {
        boolean value = defaultValue;
        if (preferences != null) {
            try {
                value = preferences.getBoolean(entry, defaultValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return value;
    }


    @Override
    public boolean commit() {
        if (preferences == null)
            return false;
        return editor.commit();
    }

    @Override
    public boolean contains(String entry) {
        if (preferences == null)
            return false;
        return preferences.contains(entry);
    }


    @Override
    public boolean clear(String entry) {
        if (preferences == null)
            return false;
        editor.remove(entry);
        return editor.commit();
    }

    @Override
    public boolean clearAll() {
        if (preferences == null)
            return false;
        editor.clear();
        return editor.commit();
    }
}
