// Stand-in for the Facebook SDK's LoginManager: sign-in completes with a local token.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;
    private String token;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        token = null;
    }

    public void registerCallback(CallbackManager manager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        final FacebookCallback<LoginResult> cb = callback;
        final String appId = FacebookSdk.getApplicationId();
        final String perms = permissions == null ? "" : TextUtils.join(",", permissions);
        // Unlike the Facebook SDK, no login screen opens: the main thread reports success with a
        // locally built token, or an error when no application id is set.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (cb == null) return;
            if (appId == null || appId.isEmpty()) {
                cb.onError(new FacebookException("No application id"));
                return;
            }
            token = "fb-" + appId + "-" + perms + "-" + System.currentTimeMillis();
            Log.d("LoginManager", "signed in: " + token);
            cb.onSuccess(new LoginResult(token));
        });
    }
}
