// Stand-in for Google Play services' InstanceID: makes tokens locally from the inputs and an install id kept in SharedPreferences.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.UUID;

public class InstanceID {
    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new InstanceID(app != null ? app : context);
    }

    private String installId() {
        SharedPreferences prefs = context.getSharedPreferences("InstanceID", Context.MODE_PRIVATE);
        synchronized (InstanceID.class) {
            String id = prefs.getString("id", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString("id", id).commit();
            }
            return id;
        }
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty()) {
            throw new IOException("INVALID_SENDER");
        }
        // Makes the token locally and repeatably from the install id, sender and scope, where Play
        // services' InstanceID fetches it from a server and blocks on the network.
        String seed = installId() + "|" + authorizedEntity + "|" + scope;
        String token = installId() + ":" + UUID.nameUUIDFromBytes(seed.getBytes(Charset.forName("UTF-8")));
        Log.i("InstanceID", "token for sender " + authorizedEntity + " scope " + scope);
        return token;
    }
}
