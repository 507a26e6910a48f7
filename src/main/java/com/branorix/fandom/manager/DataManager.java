/*
 * A lazily created singleton that reads and writes typed values in the private fandom_pref
 * SharedPreferences file. The file is reached through the Context set by setContext, and each
 * accessor fetches the preferences object again through that Context. postData is a static slot
 * that one screen writes and the next one reads.
 */
package com.branorix.fandom.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.branorix.fandom.model.Common.PostData;

/**
 * The app's preferences, and the post that one screen hands to the next (postData).
 */
public class DataManager {
    private static final String PREF_NAME = "fandom_pref";

    private static DataManager instance;

    /**
     * Static and shared by every screen; nothing in this class clears it, so the reader must not
     * assume it is fresh.
     */
    public static PostData postData;

    private Context context;

    /**
     * synchronized so that two threads on first use cannot create two managers.
     */
    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Must be called before any pref accessor: getPref dereferences context, so calling an
     * accessor while it is still null throws NullPointerException.
     */
    public void setContext(Context context) {
        this.context = context;
    }

    private SharedPreferences getPref() {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public boolean getPrefBoolean(String key, boolean defValue) {
        return getPref().getBoolean(key, defValue);
    }

    public void setPrefBoolean(String key, boolean value) {
        // apply changes the in-memory copy at once and writes to disk in the background, so a get
        // right after it already sees the new value.
        getPref().edit().putBoolean(key, value).apply();
    }

    public int getPrefInteger(String key, int defValue) {
        return getPref().getInt(key, defValue);
    }

    public void setPrefInteger(String key, int value) {
        getPref().edit().putInt(key, value).apply();
    }

    public long getPrefLong(String key, long defValue) {
        return getPref().getLong(key, defValue);
    }

    public void setPrefLong(String key, long value) {
        getPref().edit().putLong(key, value).apply();
    }

    public String getPrefString(String key, String defValue) {
        return getPref().getString(key, defValue);
    }

    public void setPrefString(String key, String value) {
        getPref().edit().putString(key, value).apply();
    }
}
