/*
 * Holds one request's URL, post body and user agent, optionally runs an InetConnection check
 * first, and then hands the request to a newCurl task. Results from newCurl and a failed check are
 * relayed to the HTTPListener given to the constructor. With debug on, each step is logged.
 */
package com.fenvono.api.curl;

import android.util.Log;

public class HTTP {

    private final String LOGTAG = "GameLikeApps HTTP";
    private boolean debug = false;
    private HTTPListener callback;
    private String url;
    private String post;
    private String UA;
    
    public HTTP(HTTPListener callback, String url, String post, String UA) {
        this.callback = callback;
        this.url = url;
        this.post = post;
        this.UA = UA;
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
	 * Send request, checking the internet connection first
	 */
	public void execute() {
		execute(true);
	}

	/**
	 * Send request
	 *
	 * @param withInetCheck - Check internet connection before send request
	 */
    public void execute(boolean withInetCheck) {
		//Check inet connection
        if (debug) {
            Log.d(LOGTAG, "execute() withInetCheck: " + withInetCheck);
        }
        // With the check, sending waits for InetConnection's success callback; a failed check
        // reports onInetConnectionFailed and sends nothing.
        if (withInetCheck) {
            InetConnection INET = new InetConnection(new InternetListener() {
                @Override
                public void onSuccess() {
                    sendRequest();
                }

                @Override
                public void onError() {
                    if (callback != null) {
                        callback.onInetConnectionFailed();
                    }
                }
            });
            INET.execute();
        } else {
            sendRequest();
        }
    }

	/**
	 * Just send request!
	 */
    private void sendRequest() {
        if (debug) {
            Log.d(LOGTAG, "sendRequest()");
        }
        // A fresh newCurl is built per send because an AsyncTask can be executed only once; the
        // null checks let a caller pass no callback at all.
        newCurl curl = new newCurl(new CurlListener() {
            @Override
            public void onSuccess(String result) {
                if (debug) {
                    Log.d(LOGTAG, "sendRequest() onSuccess: " + result);
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onError(String value) {
                if (debug) {
                    Log.d(LOGTAG, "sendRequest() onError: " + value);
                }
                if (callback != null) {
                    callback.onError(value);
                }
            }
        }, url, post, UA);
        // Debug is passed on before execute so the task logs its own steps too.
        curl.setDebug(debug);
        curl.execute();
    }
}
