/*
 * Receives the body or error message of one finished newCurl request.
 */
package com.fenvono.api.curl;

public interface CurlListener {
	void onSuccess(String result);
	void onError(String value);
}
