/*
 * A singleton that holds the settings as one JSON string under a fixed key in its own private
 * preferences file. Each read parses the string anew with Gson, and each write serialises and
 * replaces the whole object.
 */
package com.fenvara.iparkpro.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvara.iparkpro.app.MyApplication;
import com.fenvara.iparkpro.data.entity.SettingsInfo;
import com.google.gson.Gson;

/**
 * The user's settings, kept in SharedPreferences as JSON so that they survive a restart. When
 * nothing is stored, getSettings yields SettingsInfo's defaults.
 */
public class SettingsStore {
    private static final String PREFS_NAME = "settings_store";
    private static final String KEY_SETTINGS = "settings";
    private static final SettingsStore instance = new SettingsStore();

    private final Gson gson = new Gson();

    private SettingsStore() {
    }

    public static SettingsStore getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        return MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public SettingsInfo getSettings() {
        String json = prefs().getString(KEY_SETTINGS, null);
        // A new SettingsInfo is built on every call, so a caller must pass a changed object back
        // to setSettings to keep it.
        return json == null ? new SettingsInfo() : gson.fromJson(json, SettingsInfo.class);
    }

    public void setSettings(SettingsInfo settings) {
        // commit blocks the calling thread until the preferences are written.
        prefs().edit().putString(KEY_SETTINGS, gson.toJson(settings)).commit();
    }
}
