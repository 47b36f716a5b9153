/*
 * Callback pair that receives a JSONObject taken from an array or an error message.
 */
package com.fenvono.api.json;

import org.json.JSONObject;

public interface JObjCallback {
    void onSuccess(JSONObject jObj);
    void onError(String msg);
}
