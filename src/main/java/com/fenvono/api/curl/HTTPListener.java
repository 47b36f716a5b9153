/*
 * Receives an HTTP request's result, its error, or a failed connectivity check.
 */
package com.fenvono.api.curl;

public interface HTTPListener {
	void onSuccess(String value);
	void onError(String value);
	void onInetConnectionFailed();
}
