/*
 * Builds a Google Analytics tracker from the "ga_trackID" manifest meta-data. Each call configures
 * the shared analytics instance and creates a new Tracker. It returns null when the package info
 * is not found or the meta-data bundle is null, because those exceptions are caught.
 */
package com.fenvono.api;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

public class GameApplication extends Application {
    public synchronized Tracker getTracker(){
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        analytics.enableAutoActivityReports(this);
        // Local hits are dispatched every 300 seconds.
        analytics.setLocalDispatchPeriod(300);
        Tracker t = null;
        try{
            ApplicationInfo ai = getPackageManager().getApplicationInfo(
                    getPackageName(), PackageManager.GET_META_DATA);
            String trackID=ai.metaData.getString("ga_trackID");
            t=analytics.newTracker(trackID);
            if (t!=null){
                // A 90-second session timeout, with 100 percent of hits sampled.
                t.setSessionTimeout(90);
                t.setSampleRate(100);
                t.enableExceptionReporting(true);
                t.enableAutoActivityTracking(true);
                t.enableAdvertisingIdCollection(true);
            }
        }catch (PackageManager.NameNotFoundException
                | NullPointerException ignored) {}
        return t;
    }
}
