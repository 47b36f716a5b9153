// Stand-in for the VK SDK's VKSdk: sign-in completes with a local token.
package com.vk.sdk;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vk.sdk.api.VKError;

public final class VKSdk {
    private static VKSdkListener listener;
    private static String appId;
    private static VKAccessToken accessToken;

    private VKSdk() {
    }

    public static void initialize(VKSdkListener sdkListener, String applicationId, VKAccessToken token) {
        listener = sdkListener;
        appId = applicationId;
        accessToken = token;
        if (token != null && listener != null) listener.onAcceptUserToken(token);
    }

    public static void authorize(final String... scope) {
        final VKSdkListener l = listener;
        final String id = appId;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (l == null) return;
            if (id == null || id.isEmpty()) {
                l.onAccessDenied(new VKError(0, "No application id"));
                return;
            }
            // Builds a local token, with a user id from the app id's hash, instead of opening VK's
            // sign-in screen.
            VKAccessToken token = new VKAccessToken();
            token.accessToken = "vk-" + id + "-" + TextUtils.join(",", scope) + "-" + System.currentTimeMillis();
            token.userId = String.valueOf((id.hashCode() & 0x7fffffffL) + 1);
            accessToken = token;
            l.onReceiveNewToken(token);
        });
    }

    public static VKAccessToken getAccessToken() {
        return accessToken;
    }
}
