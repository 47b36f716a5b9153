// Stand-in for the VK SDK's VKError.
package com.vk.sdk.api;

public class VKError {
    public VKError apiError;
    public String errorMessage;
    public String errorReason;
    public int errorCode;

    public VKError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorReason = errorMessage;
    }
}
