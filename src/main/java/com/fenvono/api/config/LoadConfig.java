/*
 * Fetches settings from a remote endpoint and stores them as typed entries in the inherited
 * Bundle. load sends the request through HTTPHelper with link and user agent index 7. On a reply,
 * the listener marks the config loaded, parses the reply and then notifies the caller's optional
 * OnSuccessListener. Failures clear the flag so a later load can try again.
 */
package com.fenvono.api.config;

import com.fenvono.api.curl.HTTPHelper;
import com.fenvono.api.curl.HTTPListener;
import com.fenvono.api.json.JSON;

public class LoadConfig extends BaseConfig {

    public interface OnSuccessListener {
        public void onSuccess();
        public void alreadyLoaded();
        public void onError();
        public void onInternetConnectionFailed();
    }

    private boolean loaded = false;

    /**
     * Each of the BOOL, INT and STRING fields holds entries joined by two bars, each entry a key
     * and value joined by one bar, e.g. "SOUND|true||ADS|false" stores SOUND=true and ADS=false;
     * every entry must contain a bar, since index 1 is read unchecked.
     */
    private void parseJson(String value) {
        JSON json = new JSON(value);
        String toArray = json.getString("BOOL");
        if(!toArray.isEmpty()) {
            String[] array = toArray.split("\\|\\|");
            for(String x : array) {
                String[] tmp_arr = x.split("\\|", -1);
                boolean val = false;
                if(tmp_arr[1].contains("true")) {
                    val = true;
                }
                putBoolean(tmp_arr[0], val);
            }
        }
        toArray = json.getString("INT");
        if(!toArray.isEmpty()) {
            String[] array = toArray.split("\\|\\|");
            for(String x : array) {
                String[] tmp_arr = x.split("\\|", -1);
                // A value that is not a whole number, e.g. "LEVEL|abc", is skipped and that key
                // stays unset.
                try {
                    putInt(tmp_arr[0], Integer.valueOf(tmp_arr[1]));
                } catch (NumberFormatException localeEx) {

                }
            }
        }
        toArray = json.getString("STRING");
        if(!toArray.isEmpty()) {
            String[] array = toArray.split("\\|\\|");
            for(String x : array) {
                String[] tmp_arr = x.split("\\|", -1);
                putString(tmp_arr[0], tmp_arr[1]);
            }
        }
    }

    public void load(HTTPHelper HTTP) {
        load(HTTP, null);
    }

    public void load(HTTPHelper HTTP, final OnSuccessListener lst) {
        // The flag is set only when a response arrives, so a second load issued before then sends
        // another request.
        if(loaded == true) {
            if(lst != null) {
                lst.alreadyLoaded();
            }
            return;
        }
        HTTP.helperFunc(new HTTPListener() {
            @Override
            public void onSuccess(String value) {
                loaded = true;
                parseJson(value);
                if(lst != null) {
                    lst.onSuccess();
                }
            }

            @Override
            public void onError(String value) {
                loaded = false;
                if(lst != null) {
                    lst.onError();
                }
            }

            @Override
            public void onInetConnectionFailed() {
                loaded = false;
                if(lst != null) {
                    lst.onInternetConnectionFailed();
                }
            }
        }, HTTP.getL(7), null, HTTP.getU(7));
    }
}
