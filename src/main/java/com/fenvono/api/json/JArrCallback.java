/*
 * Callback pair that receives a parsed JSONArray or an error message.
 */
package com.fenvono.api.json;

import org.json.JSONArray;

public interface JArrCallback {
    void onSuccess(JSONArray jArr);
    void onError(String msg);
}
