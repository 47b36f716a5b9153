/*
 * Receives a share result: a message on success, or a SocErrors value on failure.
 */
package com.fenvono.api.soc;

public interface SocCallback {
    void onSuccess(String message);

    void onError(SocErrors socError);
}
