/*
 * Handles the RECEIVE, OPEN and DELETE broadcasts built by MyGcmListenerService. It ignores any
 * broadcast for another package or one lacking a positive PID and a SALT. When a tracking id
 * exists in the app metadata, it sends an analytics event using the wrapped intent's CATEGORY and
 * LABEL. Each action is then reported to the server with type 5, 6 or 7. OPEN also starts the
 * wrapped intent, but only if it resolves to an exported activity, and only after adding the
 * new-task flag and removing URI grant flags.
 */
package com.fenvono.api.push;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.fenvono.api.curl.HTTPHelper;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class PushReceiver extends WakefulBroadcastReceiver {
    /**
     * These four bits are cleared from the wrapped intent before starting it, so the launched
     * activity gets no URI permission grants from this receiver.
     */
    private static final int URI_GRANT_FLAGS = android.content.Intent.FLAG_GRANT_READ_URI_PERMISSION
            | android.content.Intent.FLAG_GRANT_WRITE_URI_PERMISSION
            | android.content.Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
            | android.content.Intent.FLAG_GRANT_PREFIX_URI_PERMISSION;

    /**
     * Resolves the target with no lookup flags. A null target or an intent that resolves to no
     * activity gives false, so only exported activities are started.
     */
    private static boolean isExportedActivity(Context context, android.content.Intent target) {
        if (target == null) return false;
        ActivityInfo info = target.resolveActivityInfo(context.getPackageManager(), 0);
        return info != null && info.exported;
    }

    @Override
    public void onReceive(Context context, Intent Intent) {
        String action = Intent.getAction();

        String package_name =  Intent.getStringExtra("PACKAGE");
        // Drops broadcasts that have no action or carry another package's name.
        if(action == null || action.isEmpty() || !context.getPackageName().equals(package_name)) {
            return;
        }

        int PID = Intent.getIntExtra("PID", 0);
        String SALT = Intent.getStringExtra("SALT");

        // A broadcast missing PID or SALT gets the default 0 or null and stops here.
        if(SALT == null || SALT.isEmpty() || PID <= 0) return;

        HTTPHelper HTTP = new HTTPHelper(context);
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
        analytics.setLocalDispatchPeriod(300);
        Tracker t = null;
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle value = ai.metaData;

            // Missing metadata throws NullPointerException, which is caught and leaves t null. In
            // that case no analytics event is sent, but the server report below still happens.
            String trackID = value.getString("ga_push_trackID");
            t = analytics.newTracker(trackID);
            t.setSessionTimeout(90);
            t.setSampleRate(100);
            t.enableExceptionReporting(true);
            t.enableAutoActivityTracking(false);
            t.enableAdvertisingIdCollection(true);
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
        }

        // For OPEN this is the intent to launch. Its CATEGORY and LABEL extras were set by
        // MyGcmListenerService.
        Intent notificationIntent = Intent.getParcelableExtra(Intent.EXTRA_INTENT);

        if(t != null) {
            t.send(new HitBuilders.EventBuilder()
                    .setCategory(notificationIntent.getStringExtra("CATEGORY"))
                    .setAction(action)
                    .setLabel(notificationIntent.getStringExtra("LABEL"))
                    .build());
        }

        switch (action) {
            case "com.fenvono.api.push.RECEIVE":
                // Type 5, 6 and 7 mark receive, open and dismiss. Each report carries the PID and
                // SALT of the push.
                HTTP.helperFunc(null, HTTP.getL(2), "type=5&pid="+PID+"&salt="+SALT, HTTP.getU(2));
                break;
            case "com.fenvono.api.push.OPEN":
                if (isExportedActivity(context, notificationIntent)) {
                    // FLAG_ACTIVITY_NEW_TASK is added because the activity is started from a
                    // receiver context. The mask clears only the four grant bits and keeps every
                    // other flag the intent had.
                    notificationIntent.setFlags((notificationIntent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK) & ~URI_GRANT_FLAGS);
                    context.startActivity(notificationIntent);
                }
                // The open is reported even when the target wasn't exported and no activity was
                // started.
                HTTP.helperFunc(null, HTTP.getL(2), "type=6&pid="+PID+"&salt="+SALT, HTTP.getU(2));
                break;
            case "com.fenvono.api.push.DELETE":
                HTTP.helperFunc(null, HTTP.getL(2), "type=7&pid="+PID+"&salt="+SALT, HTTP.getU(2));
                break;
        }
    }
}
