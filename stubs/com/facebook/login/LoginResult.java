// Stand-in for the Facebook SDK's LoginResult: holds the access token string.
package com.facebook.login;

public class LoginResult {
    private final String accessToken;

    public LoginResult(String accessToken) {
        this.accessToken = accessToken;
    }
}
