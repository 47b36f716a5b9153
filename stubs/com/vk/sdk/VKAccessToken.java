// Stand-in for the VK SDK's VKAccessToken: a token and user id kept in the default SharedPreferences.
package com.vk.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class VKAccessToken {
    public String accessToken;
    public String userId;

    public void saveTokenToSharedPreferences(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(key + "_access_token", accessToken)
                .putString(key + "_user_id", userId)
                .apply();
    }

    public static VKAccessToken tokenFromSharedPreferences(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String accessToken = prefs.getString(key + "_access_token", null);
        if (accessToken == null) return null;
        VKAccessToken token = new VKAccessToken();
        token.accessToken = accessToken;
        token.userId = prefs.getString(key + "_user_id", null);
        return token;
    }
}
