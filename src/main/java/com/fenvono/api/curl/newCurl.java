/*
 * Performs one HTTP GET or POST on an AsyncTask worker thread and reports the outcome on the main
 * thread. doInBackground calls sendRequest, which records failures in the error flag and message,
 * and onPostExecute reads that flag to pick the CurlListener's onError or onSuccess. Redirects are
 * not followed: a 301 or 302 yields the Location header as the result.
 */
package com.fenvono.api.curl;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class newCurl extends AsyncTask<Void, Integer, String> {

	private final String LOGTAG = "GameLikeApps newCurl";
    private String get;
    private boolean debug = false;
    private CurlListener callback;
    private String url;
    private String post;
    private String UA;
    /**
     * Written on the worker thread in sendRequest and read in onPostExecute, which AsyncTask runs
     * after doInBackground returns.
     */
    private boolean error;
    private String errorMsg;

	public newCurl(CurlListener callback, String url, String post, String UA) {
		this.callback = callback;
		this.url = url;
		this.post = post;
		this.UA = UA;
		error = false;
	}

	/**
	 * Set debug (Show messages to log)
	 *
	 * @param debug
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	/**
	 * Send request
	 */
	@Override
	protected String doInBackground(Void... params) {
		try {
			get = sendRequest();
		} catch (IOException e) {
			if (debug) {
				Log.d(LOGTAG, "Exception sendRequest: " + e.getMessage());
			}
			error = true;
			errorMsg = e.getMessage();
		}
		return get;
	}

	/**
	 * On request complete
	 *
	 * @param result - get
	 */
	@Override
    protected void onPostExecute(String result) {
		if (error) {
            // callback is called without a null check, so every newCurl must be given a listener.
            callback.onError(errorMsg);
        } else {
			if (debug) {
                Log.d(LOGTAG, "Success!");
				Log.d(LOGTAG, "Result: " + result);
            }
            callback.onSuccess(result);
        }
    }

	/**
	 * Just send request
	 */
    public String sendRequest() throws IOException {
        String response = null;
        if (debug) {
            Log.d(LOGTAG, "sending request");
            Log.d(LOGTAG, "URL: " + url);
            Log.d(LOGTAG, "Post: " + post);
        }
        try {
	    	URL url = new URL(this.url);
	        URLConnection conn = url.openConnection();
	        
	        //If HTTPS request
	        HttpURLConnection httpConnection = (HttpURLConnection) conn;
			// Only the URL text decides the HTTPS cast; either way the same HttpURLConnection
			// methods are used.
			if (this.url.contains("https://")) {
				httpConnection = (HttpsURLConnection) conn;
			}
	
			//If no send post data, make get request
			if (post != null)
				httpConnection.setRequestMethod("POST");
			else
				httpConnection.setRequestMethod("GET");
	
			//Prepare request
			httpConnection.setRequestProperty("User-Agent", UA);
			httpConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			// Output is enabled only when there is a body to write.
			if (post != null)
				httpConnection.setDoOutput(true);
			httpConnection.setInstanceFollowRedirects(false);
			httpConnection.setDoInput(true);
			
			//Connect
	        httpConnection.connect();
	
	        //If post send = post it
	        if (post != null) {
	            OutputStream os = httpConnection.getOutputStream();
	            // getBytes uses the platform default charset, which is UTF-8 on Android.
	            os.write(post.getBytes());
	            os.flush();
	            os.close();
	        }
	
	        // An error status makes getInputStream throw, and the catch below turns that into an
	        // error report.
	        InputStreamReader rd = new InputStreamReader(httpConnection.getInputStream());
	        StringBuilder allpage = new StringBuilder();
	        int n = 0;
	
	        char[] buffer = new char[40 * 1000];
	        // read returns -1 at the end of the stream, which ends the loop; each chunk of up to
	        // 40,000 chars is appended as it arrives.
	        while (n >= 0) {
	            n = rd.read(buffer, 0, buffer.length);
	            if (n > 0) {
	                allpage.append(buffer, 0, n);
	            }
	        }
	        rd.close();
	
	        //Get result
	        response = allpage.toString();
	        
	        // Read its response code
	        int responseCode = httpConnection.getResponseCode();
            // Moving page
            if (responseCode == HttpURLConnection.HTTP_MOVED_TEMP
                    || responseCode == HttpURLConnection.HTTP_MOVED_PERM) {
                // A redirect replaces the body with the target URL from the Location header, so
                // callers receive that URL as a success.
                response = httpConnection.getHeaderField("Location");
            }
            httpConnection.disconnect();
        } catch (Exception e) {
			if (debug) {
                Log.d(LOGTAG, "Exception e: " + e.toString());
            }
            error = true;
            errorMsg = e.getMessage();
        }
        
        // A null response, from an exception or a missing Location header, becomes an error with
        // the message "0".
        if (response == null) {
			if (debug) {
                Log.d(LOGTAG, "Error: Result is null");
            }
            error = true;
            errorMsg = "0";
        }
        
        //Free memory
        System.gc();
        
        return response;
    }
}
