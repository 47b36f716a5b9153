// Stand-in for the Facebook SDK's FacebookSdk: keeps the application id and context.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String applicationId;
    private static Context applicationContext;

    private FacebookSdk() {
    }

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static void sdkInitialize(Context context) {
        // This reads no application id from the manifest, unlike the SDK.
        applicationContext = context.getApplicationContext();
    }
}
