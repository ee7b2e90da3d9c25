package com.sybedor.synapse.kddi.android.library.preference;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Provide a wrapper around SharedPreferences that makes it easy to do basic
 * save/restore data type operations.
 */
public abstract class AbsSharedPreferenceManager {

    /**
     * Integer default value.
     */
    public static final int INT_DEFAULT = -1;

    /**
     * Long default value.
     */
    public static final long LONG_DEFAULT = -1;


    /**
     * Context.
     */
    private Context mContext;

    /**
     * SharedPreferences
     */
    private SharedPreferences mSharedPreferences;


    /**
     * Constructor.
     *
     * @param context Context.
     * @param name    Name modifier.
     */
    public AbsSharedPreferenceManager(final Context context, final String name) {
        mContext = context;
        // Every manager reads a file named by this fixed prefix plus name, so two managers built
        // with the same name share their data.
        mSharedPreferences = context.getSharedPreferences("com.sybedor.synapse.android.library.preferences."
                + name, Context.MODE_PRIVATE);
    }


    /**
     * Delete data by key.
     *
     * @param key Key.
     */
    public void delete(String key) {
        // commit() writes synchronously before returning, so each delete or save call here does
        // its own write.
        mSharedPreferences.edit().remove(key).commit();
    }

    /**
     * Delete all saved data.
     */
    public void deleteAll() {
        mSharedPreferences.edit().clear().commit();
    }

    /**
     * Get all saved key/value pairs.
     *
     * @return Map.
     */
    public Map<String, ?> getAll() {
        return mSharedPreferences.getAll();
    }

    /**
     * Get boolean.
     *
     * @param key Reference key.
     * @return Value.
     */
    public boolean getBoolean(String key) {
        // A missing key reads as true here, not false.
        return getBoolean(key, true);
    }

    /**
     * Get boolean.
     *
     * @param key          Reference key.
     * @param defaultValue Returned if key does not exist.
     * @return Value.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        return mSharedPreferences.getBoolean(key, defaultValue);
    }

    /**
     * Get integer.
     *
     * @param key Reference key.
     * @return Value.
     */
    public int getInt(String key) {
        // A stored -1 cannot be told apart from a missing key.
        return getInt(key, INT_DEFAULT);
    }

    /**
     * Get integer.
     *
     * @param key          Reference key.
     * @param defaultValue Returned if key does not exist.
     * @return Value.
     */
    public int getInt(String key, int defaultValue) {
        return mSharedPreferences.getInt(key, defaultValue);
    }

    /**
     * Get long.
     *
     * @param key Reference key.
     * @return Value.
     */
    public long getLong(String key) {
        // As with getInt(), a saved -1 looks the same as a missing key.
        return getLong(key, LONG_DEFAULT);
    }

    /**
     * Get long.
     *
     * @param key          Reference key.
     * @param defaultValue Returned if key does not exist.
     * @return Value.
     */
    public long getLong(String key, long defaultValue) {
        return mSharedPreferences.getLong(key, defaultValue);
    }

    /**
     * Get string.
     *
     * @param key Reference key.
     * @return Value.
     */
    public String getString(String key) {
        // A missing key returns an empty string rather than null.
        return mSharedPreferences.getString(key, "");
    }

    /**
     * Save boolean.
     *
     * @param key   Reference key.
     * @param value Boolean.
     */
    public void saveBoolean(String key, boolean value) {
        mSharedPreferences.edit().putBoolean(key, value).commit();
    }

    /**
     * Save integer.
     *
     * @param key   Reference key.
     * @param value Integer.
     */
    public void saveInt(String key, int value) {
        mSharedPreferences.edit().putInt(key, value).commit();
    }

    /**
     * Save long.
     *
     * @param key   Reference key.
     * @param value Long.
     */
    public void saveLong(String key, long value) {
        mSharedPreferences.edit().putLong(key, value).commit();
    }

    /**
     * Save string.
     *
     * @param key   Reference key.
     * @param value String.
     */
    public void saveString(String key, String value) {
        // Like every save method here, this writes through its own editor, so a series of saves is
        // not applied as one atomic change.
        mSharedPreferences.edit().putString(key, value).commit();
    }

    /**
     * Get context.
     *
     * @return Context.
     */
    public Context getContext() {
        return mContext;
    }
}
