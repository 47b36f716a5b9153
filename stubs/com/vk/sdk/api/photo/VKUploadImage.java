// Stand-in for the VK SDK's VKUploadImage: an image to upload and its format.
package com.vk.sdk.api.photo;

import android.graphics.Bitmap;

public class VKUploadImage {
    public final Bitmap mImageData;
    public final VKImageParameters mParameters;

    public VKUploadImage(Bitmap data, VKImageParameters params) {
        mImageData = data;
        mParameters = params;
    }
}
