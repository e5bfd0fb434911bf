/*
 * A singleton that keeps no state besides a Gson instance. Each read goes to SharedPreferences,
 * and each write replaces the whole JSON record under one key, so a stored device is never partly
 * updated.
 */
package com.fenvara.iparkpro.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvara.iparkpro.app.MyApplication;
import com.fenvara.iparkpro.data.entity.DeviceIPark;
import com.google.gson.Gson;

/**
 * The bound device with its last parking position, kept in SharedPreferences as JSON so that it
 * survives a restart. Each getDevice returns a fresh copy; changes are kept by setDevice.
 */
public class DeviceRepository {
    private static final String PREFS_NAME = "device_repository";
    private static final String KEY_DEVICE = "bind_device";
    private static final DeviceRepository instance = new DeviceRepository();

    private final Gson gson = new Gson();

    private DeviceRepository() {
    }

    public static DeviceRepository getInstance() {
        return instance;
    }

    private SharedPreferences prefs() {
        // MyApplication.getInstance must be available when this runs; the preferences object is
        // not kept between calls.
        return MyApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns null when no device is bound.
     */
    public DeviceIPark getDevice() {
        String json = prefs().getString(KEY_DEVICE, null);
        return json == null ? null : gson.fromJson(json, DeviceIPark.class);
    }

    /**
     * Null clears the binding.
     */
    public void setDevice(DeviceIPark device) {
        if (device == null) {
            // commit blocks the calling thread until the change is written.
            prefs().edit().remove(KEY_DEVICE).commit();
        } else {
            prefs().edit().putString(KEY_DEVICE, gson.toJson(device)).commit();
        }
    }
}
