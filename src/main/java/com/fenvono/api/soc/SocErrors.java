/*
 * Failure reasons passed to SocCallback.onError and carried by SocException.
 */
package com.fenvono.api.soc;

public enum SocErrors {
    INTERNET_CONNECTION_FAILED,
    USER_CANCELED,
    LOGIN_ERROR,
    SEND_MESSAGE_ERROR,
    IMAGE_NOT_PROVIDED,
    APP_NOT_INSTALLED,
    OTHER
}
