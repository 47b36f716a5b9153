// Stand-in for Google Analytics' GoogleAnalytics: keeps settings and hands out Trackers that log their hits.
package com.google.android.gms.analytics;

import android.app.Application;
import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) instance = new GoogleAnalytics();
        return instance;
    }

    /**
     * Only logs here; Google Analytics registers activity lifecycle callbacks instead.
     */
    public void enableAutoActivityReports(Application application) {
        Log.d("GoogleAnalytics", "auto activity reports for " + application.getPackageName());
    }

    public void setLocalDispatchPeriod(int seconds) {
        Log.d("GoogleAnalytics", "local dispatch period " + seconds + "s");
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
