/*
 * Contract for sending a SocBuilder's content and reporting the outcome to a callback.
 */
package com.fenvono.api.soc;

public interface ShareInterface {
    void share(SocBuilder socBuilder, SocCallback callback);
}
