/*
 * Receives whether an InetConnection connectivity check passed or failed.
 */
package com.fenvono.api.curl;

public interface InternetListener {
	void onSuccess();
	void onError();
}
