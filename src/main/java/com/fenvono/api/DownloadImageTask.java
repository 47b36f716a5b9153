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
    private static final int MAX_REDIRECTS = 5;
    private DIT callback;

    public DownloadImageTask(DIT callback) {
        this.callback = callback;
    }

    /**
     * Download and decode the image (null on any failure)
     */
    @Override
    protected Bitmap doInBackground(String... urls) {
        if (urls == null || urls.length == 0 || urls[0] == null || urls[0].isEmpty())
            return null;
        HttpURLConnection conn = null;
        try {
            URL url = new URL(urls[0]);
            // follow redirects by hand (also http <-> https)
            for (int i = 0; i <= MAX_REDIRECTS; i++) {
                conn = (HttpURLConnection) url.openConnection();
                conn.setInstanceFollowRedirects(true);
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                conn.setDoInput(true);
                int code = conn.getResponseCode();
                if (code >= 300 && code < 400 && conn.getHeaderField("Location") != null) {
                    url = new URL(url, conn.getHeaderField("Location"));
                    conn.disconnect();
                    conn = null;
                    continue;
                }
                if (code != HttpURLConnection.HTTP_OK)
                    return null;
                InputStream in = conn.getInputStream();
                try {
                    return BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }
            }
        } catch (Exception | OutOfMemoryError e) {
            Log.d(LOGTAG, "Exception: " + e.toString());
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        if (callback != null)
            callback.getBitmap(result);
    }
}
