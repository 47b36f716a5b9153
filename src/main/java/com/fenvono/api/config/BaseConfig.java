/*
 * Wraps an Android Bundle as a key-value settings store; the put methods write into it and return
 * the same instance so calls can be chained, and the getters read straight back from it, with
 * default-taking variants for missing keys.
 */
package com.fenvono.api.config;

import android.os.Build;
import android.os.Bundle;

public class BaseConfig {

    /**
     * Created once in the constructor and handed out directly by getConfig, so writes made through
     * the returned Bundle show up in every getter here.
     */
    private Bundle config;

    public BaseConfig() {
        config = new Bundle();
    }

    public Bundle getConfig() {
        return config;
    }

    public BaseConfig putBoolean(String key, boolean value) {
        config.putBoolean(key, value);
        return this;
    }

    public BaseConfig putInt(String key, int value) {
        config.putInt(key, value);
        return this;
    }

    public BaseConfig putString(String key, String value) {
        config.putString(key, value);
        return this;
    }

    public BaseConfig putByteArray(String key, byte[] value) {
        config.putByteArray(key, value);
        return this;
    }

    public String getString(String key) {
        return config.getString(key);
    }

    public int getInt(String key) {
        // Without a default, a missing key reads as 0, as Bundle.getInt gives.
        return config.getInt(key);
    }

    public boolean getBoolean(String key) {
        return config.getBoolean(key);
    }

    public byte[] getByteArray(String key) {
        return config.getByteArray(key);
    }

    public String getString(String key, String defaultValue) {
        // Bundle.getString with a default exists only from API 12 on, so older devices read the
        // plain value and substitute the default when it comes back null.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            String tmpValue = config.getString(key);
            if(tmpValue == null) {
                return defaultValue;
            } else {
                return tmpValue;
            }
        } else {
            return config.getString(key, defaultValue);
        }
    }

    public int getInt(String key, int defaultValue) {
        return config.getInt(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return config.getBoolean(key, defaultValue);
    }
}
