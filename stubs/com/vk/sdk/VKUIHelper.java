// Stand-in for the VK SDK's VKUIHelper: keeps the current activity.
package com.vk.sdk;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

public final class VKUIHelper {
    private static WeakReference<Activity> current = new WeakReference<>(null);

    private VKUIHelper() {
    }

    public static void onCreate(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static void onResume(Activity activity) {
        current = new WeakReference<>(activity);
    }

    public static void onDestroy(Activity activity) {
        if (current.get() == activity) current = new WeakReference<>(null);
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        current = new WeakReference<>(activity);
    }
}
