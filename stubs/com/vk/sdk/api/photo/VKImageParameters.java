// Stand-in for the VK SDK's VKImageParameters.
package com.vk.sdk.api.photo;

public class VKImageParameters {
    public float mJpegQuality;

    public static VKImageParameters jpgImage(float quality) {
        VKImageParameters params = new VKImageParameters();
        params.mJpegQuality = quality;
        return params;
    }
}
