package com.quanevel.JebKhata.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One SharedPreferences file for the whole app. getInstance only reads its argument the first
 * time, so it may be called with a null or not yet attached context once the instance exists.
 */
public class PreferenceConnector {

    private static final String PREF_NAME = "JebKhataPreferences";

    public static PreferenceConnector instance;

    private final SharedPreferences preferences;

    private PreferenceConnector(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceConnector getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceConnector(context);
        }
        return instance;
    }

    public String loadSavedPreferences(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public int loadSavedPreferences(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void savePreferences(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void savePreferences(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void deleteKhatafromPreference(String key) {
        preferences.edit().remove(key).apply();
    }
}
