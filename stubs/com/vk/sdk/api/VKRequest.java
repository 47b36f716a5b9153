// Stand-in for the VK SDK's VKRequest: answered locally on the main looper from its method and parameters.
package com.vk.sdk.api;

import android.os.Handler;
import android.os.Looper;

import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;

import org.json.JSONException;

public abstract class VKRequest {
    public final String methodName;
    public final VKParameters parameters;
    public int attempts = 1;

    protected VKRequest(String methodName, VKParameters parameters) {
        this.methodName = methodName;
        this.parameters = parameters == null ? new VKParameters() : parameters;
    }

    /** Builds the answer for the signed-in user. */
    protected abstract VKResponse respond(long userId) throws JSONException;

    public void executeWithListener(final VKRequestListener listener) {
        // Answered from respond on the main looper with no network call, and attempts is ignored,
        // where the VK SDK sends an HTTP request and may retry.
        new Handler(Looper.getMainLooper()).post(() -> {
            VKAccessToken token = VKSdk.getAccessToken();
            if (token == null || token.accessToken == null) {
                VKError error = new VKError(5, "User authorization failed");
                error.apiError = error;
                if (listener != null) listener.onError(error);
                return;
            }
            VKResponse response;
            try {
                response = respond(Long.parseLong(token.userId));
            } catch (JSONException | NumberFormatException | NullPointerException e) {
                VKError error = new VKError(-1, methodName + ": " + e);
                error.apiError = error;
                if (listener != null) listener.onError(error);
                return;
            }
            if (listener != null) listener.onComplete(response);
        });
    }

    public static abstract class VKRequestListener {
        public void onComplete(VKResponse response) {
        }

        public void onError(VKError error) {
        }
    }
}
