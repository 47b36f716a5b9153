// Stand-in for the AdColony SDK's AdColony: keeps the configuration and logs the lifecycle calls.
package com.jirbo.adcolony;

import android.app.Activity;
import android.util.Log;

import java.util.Arrays;

public class AdColony {
    private static String appId;

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        AdColony.appId = appId;
        // Only keeps the app id and logs; no SDK starts.
        Log.i("AdColony", "configure app=" + appId + " options=" + clientOptions + " zones=" + Arrays.toString(zoneIds));
    }

    public static void resume(Activity activity) {
        Log.i("AdColony", "resume " + activity.getClass().getSimpleName() + " app=" + appId);
    }

    public static void pause() {
        Log.i("AdColony", "pause app=" + appId);
    }
}
