/*
 * Callback pair that receives a string field value or an error message.
 */
package com.fenvono.api.json;

public interface JSONCallback {
    void onSuccess(String field);
    void onError(String msg);
}
