/*
 * Gets a GCM instance-ID token for the sender id found in the app metadata and passes it to
 * HTTPHelper. It records in default preferences whether that succeeded and, on success, stores the
 * token. Once a sender id is found, it always finishes by sending a local REGISTRATION_COMPLETE
 * broadcast, whether registration succeeded or failed.
 */
package com.fenvono.api.push;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.fenvono.api.curl.HTTPHelper;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

public class RegistrationIntentService extends IntentService {

    /**
     * Passed to the IntentService constructor, which uses it to name the worker thread.
     */
    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

        String sender_id = null;

        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            Bundle value = ai.metaData;

            sender_id = value.getString("gcm_sender_id");
        } catch (PackageManager.NameNotFoundException | NullPointerException e) { }

        // Without a sender id the service returns before touching preferences and sends no
        // completion broadcast.
        if(sender_id == null) return;

        try {
            // Initially this call goes out to the network to retrieve the token, subsequent calls
            // are local.
            String token = InstanceID.getInstance(this).getToken(sender_id, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);

            // The token is sent before any flag is written. If getToken or the send throws, the
            // catch records false and the token is not stored.
            sendRegistrationToServer(token);

            // Store a boolean that indicates whether the generated token has been
            // sent to the server.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, true).apply();
            // The token is saved only after sendRegistrationToServer returns without throwing.
            sharedPreferences.edit().putString("GameLikeAPI token", token).apply();
        } catch (Exception e) {
            // Any exception counts as failure here, including errors from the token request.
            sharedPreferences.edit().putBoolean(QuickstartPreferences.SENT_TOKEN_TO_SERVER, false).apply();
        }
        // Notify that registration has completed.
        Intent registrationComplete = new Intent(QuickstartPreferences.REGISTRATION_COMPLETE);
        // Reached after both success and failure, but never when the sender id was missing.
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    /**
     * Passes the token to HTTPHelper as a single push_token= string.
     */
    private void sendRegistrationToServer(String key) {
        HTTPHelper HTTP = new HTTPHelper(this);
        HTTP.helperFunc("push_token="+key);
    }
}
