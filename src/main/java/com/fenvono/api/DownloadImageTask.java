package com.fenvono.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {

    private final String LOGTAG = "GameLikeApps DownloadImageTask";
    private DIT callback;

    public DownloadImageTask(DIT callback) {
        this.callback = callback;
    }

    /**
     * Download and decode the image (null on any failure)
     */
    @Override
    protected Bitmap doInBackground(String... urls) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(urls[0]).openConnection();
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
                conn.disconnect();
            }
        } catch (Exception e) {
            Log.d(LOGTAG, "Exception: " + e.toString());
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (callback != null)
            callback.getBitmap(result);
    }
}
