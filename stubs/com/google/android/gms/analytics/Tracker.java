// Stand-in for Google Analytics' Tracker: keeps its settings and logs each hit instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {
    private final Map<String, String> params = new HashMap<>();

    Tracker(String trackingId) {
        if (trackingId != null) params.put("&tid", trackingId);
    }

    private void set(String key, String value) {
        if (value == null) params.remove(key);
        else params.put(key, value);
    }

    public void setSessionTimeout(long seconds) {
        set("sessionTimeout", String.valueOf(seconds));
    }

    public void setSampleRate(double percent) {
        set("&sf", String.valueOf(percent));
    }

    public void enableExceptionReporting(boolean enable) {
        set("exceptionReporting", String.valueOf(enable));
    }

    public void enableAutoActivityTracking(boolean enable) {
        set("autoActivityTracking", String.valueOf(enable));
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        set("&ate", enable ? "1" : "0");
    }

    public void setScreenName(String screenName) {
        set("&cd", screenName);
    }

    public void send(Map<String, String> hit) {
        Map<String, String> all = new HashMap<>(params);
        if (hit != null) all.putAll(hit);
        // Only logs the merged hit, where the Analytics Tracker queues it for dispatch.
        Log.i("Tracker", "hit " + all);
    }
}
