package com.fenvono.api.curl;

import android.app.ActivityThread;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.util.Log;

public class InetConnection extends AsyncTask<Void, Void, Boolean> {

    private final String LOGTAG = "GameLikeApps InetConnection";
    private InternetListener callback;

    public InetConnection(InternetListener callback) {
        this.callback = callback;
    }

    /**
     * Check the device's active network
     */
    @Override
    protected Boolean doInBackground(Void... params) {
        try {
            Context context = ActivityThread.currentApplication();
            if (context == null)
                return false;
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null)
                return false;
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            Log.d(LOGTAG, "Exception: " + e.getMessage());
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean connected) {
        if (callback == null)
            return;
        if (connected != null && connected)
            callback.onSuccess();
        else
            callback.onError();
    }
}
