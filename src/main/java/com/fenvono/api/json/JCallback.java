/*
 * Callback pair that receives a parsed JSON wrapper or an error message.
 */
package com.fenvono.api.json;

public interface JCallback {
    void onSuccess(JSON json);
    void onError(String msg);
}
