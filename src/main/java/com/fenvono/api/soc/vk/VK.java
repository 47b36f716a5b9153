/*
 * Shares a post to the VK wall through the VK SDK. share first calls initVK, which initializes the
 * SDK with a listener and the token stored in shared preferences, and starts authorization with
 * the wall and photos scopes when no token has been accepted. Once the listener reports success, a
 * bitmap (given or downloaded) goes through uploadPic, which uploads it and then posts with the
 * photo attached. Any other image goes straight to postToVKWall. VkAuth is the only mutable field,
 * shared between the listener and initVK.
 */
package com.fenvono.api.soc.vk;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.util.Log;

import com.fenvono.api.DIT;
import com.fenvono.api.DownloadImageTask;
import com.fenvono.api.soc.SocAPI;
import com.fenvono.api.soc.SocBuilder;
import com.fenvono.api.soc.SocCallback;
import com.fenvono.api.soc.SocErrors;
import com.fenvono.api.soc.SocNetwork;
import com.fenvono.api.soc.SocType;
import com.vk.sdk.VKAccessToken;
import com.vk.sdk.VKSdk;
import com.vk.sdk.VKSdkListener;
import com.vk.sdk.api.VKApi;
import com.vk.sdk.api.VKError;
import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKImageParameters;
import com.vk.sdk.api.photo.VKUploadImage;
import com.vk.sdk.dialogs.VKCaptchaDialog;

public class VK extends SocNetwork {

    // VK
    private final String[] VK_SCOPE = new String[]{"wall", "photos"};
    /**
     * Set to true only by the two token callbacks and never reset in this class; initVK reads it
     * right after initialize to decide whether to call authorize.
     */
    private boolean VkAuth;
    /**
     * The same key is used to save a new token and to load the stored one at initialize, so an
     * accepted token is reused on later runs.
     */
    private final String sTokenKey = "VK_ACCESS_TOKEN";

    public VK(SocAPI API) {
        super(API);
    }

    /**
     * The callbacks may arrive after this method returns; lst gets onSuccess(null) from either
     * token callback and USER_CANCELED on denial, while the captcha and expiry callbacks never
     * notify it.
     */
    private void initVK(final SocCallback lst) {
        VKSdk.initialize(new VKSdkListener() {
            @Override
            public void onCaptchaError(VKError captchaError) {
                new VKCaptchaDialog(captchaError).show(getAPI().getBaseActivity());
            }

            @Override
            public void onTokenExpired(VKAccessToken expiredToken) {
                VKSdk.authorize(VK_SCOPE);
            }

            @Override
            public void onAccessDenied(VKError authorizationError) {
                // The callback is told first, then the SDK's error message is shown in a dialog on
                // the base activity.
                lst.onError(SocErrors.USER_CANCELED);
                new AlertDialog.Builder(getAPI().getBaseActivity())
                        .setMessage(authorizationError.errorMessage).show();
            }

            @Override
            public void onReceiveNewToken(VKAccessToken newToken) {
                newToken.saveTokenToSharedPreferences(getAPI().getBaseActivity(), sTokenKey);
                if (getAPI().isDebug())
                    Log.d("SocAPI", "onReceiveNewToken");
                VkAuth = true;
                lst.onSuccess(null);
            }

            @Override
            public void onAcceptUserToken(VKAccessToken token) {
                if (getAPI().isDebug())
                    Log.d("SocAPI", "onAcceptUserToken");
                VkAuth = true;
                lst.onSuccess(null);
            }
        }, getAPI().getConfig().getAppID(SocType.VK),
                VKAccessToken.tokenFromSharedPreferences(getAPI().getBaseActivity().getApplicationContext(), sTokenKey));

        // Without an accepted token the login flow starts; otherwise only a debug line is logged,
        // and the share goes on only if the listener calls lst.onSuccess.
        if (!VkAuth) {
            if (getAPI().isDebug())
                Log.d("SocAPI", "!VkAuth, authorizing");
            VKSdk.authorize(VK_SCOPE);
        } else {
            if (getAPI().isDebug())
                Log.d("SocAPI", "VkAuth, onSuccess");
        }
    }


    @Override
    public void share(final SocBuilder builder, final SocCallback callback) {
        initVK(new SocCallback() {
            @Override
            public void onSuccess(String result) {
                // A bitmap on the builder is uploaded directly; otherwise the image string
                // decides, and a non-URL one is taken as a VK photo reference, so image "12_34"
                // with url "u" gives attachments "photo12_34,u", and an empty image attaches only
                // the url.
                if (builder.getBitmap() == null) {
                    // This is a substring test, so "http" anywhere in the string counts as a URL
                    // to download.
                    if (builder.getImage().contains("http")) {
                        DownloadImageTask dit = new DownloadImageTask(new DIT() {
                            @Override
                            public void getBitmap(Bitmap bitmap) {
                                // A failed download yields null and falls back to a text post with
                                // only the link attached.
                                if (bitmap == null) {
                                    if (getAPI().isDebug())
                                        Log.d("SocAPI", "DownloadImageTask: result==null");
                                    postToVKWall(callback, builder.getMessage(), builder.getUrl());
                                } else {
                                    if (getAPI().isDebug())
                                        Log.d("SocAPI", "DownloadImageTask: result!=null");
                                    uploadPic(callback, bitmap, builder.getMessage(), builder.getUrl());
                                }
                            }
                        });
                        dit.execute(builder.getImage());
                    } else postToVKWall(callback, builder.getMessage(), builder.getImage().isEmpty() ? builder.getUrl() : "photo" + builder.getImage() + "," + builder.getUrl());
                } else uploadPic(callback, builder.getBitmap(), builder.getMessage(), builder.getUrl());
            }

            @Override
            public void onError(SocErrors error) {
                if(callback != null) callback.onError(error);
            }
        });
    }

    private void uploadPic(final SocCallback callback, final Bitmap image, final String msg, final String url) {
        uploadPic(callback, image, msg, url, null);
    }

    private void uploadPic(final SocCallback callback, final Bitmap image, final String msg, final String url, final String to) {
        // Encodes the bitmap as JPEG at quality 0.9 and requests a wall photo upload; the result
        // arrives asynchronously in the listener below.
        VKRequest request = VKApi.uploadWallPhotoRequest(new VKUploadImage(image, VKImageParameters.jpgImage(0.9f)), 0L, 0);
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                if (getAPI().isDebug())
                    Log.d("SocAPI", "uploadPic response: " + response.json.toString());
                // Recycled as soon as the upload succeeds, even when it is the builder's own
                // bitmap, so it must not be drawn afterwards.
                image.recycle();
                // The first uploaded photo becomes the attachment: owner_id 5, id 7 and url "u"
                // give "photo5_7,u".
                VKApiPhoto photoModel = ((VKPhotoArray) response.parsedModel).get(0);
                if (getAPI().isDebug())
                    Log.d("SocAPI", "uploadPic response2: " + String.format("photo%s_%s,%s", photoModel.owner_id, photoModel.id, url));
                postToVKWall(callback, msg, String.format("photo%s_%s,%s", photoModel.owner_id, photoModel.id, url), to);
            }

            @Override
            public void onError(VKError error) {
                if (getAPI().isDebug())
                    Log.d("SocAPI", "uploadPic error: " + (error.apiError != null ? error.apiError.errorMessage : error.errorMessage));
                // An upload failure still posts, just without the photo, so the caller sees only
                // the post's outcome.
                postToVKWall(callback, msg, url, to);
            }
        });
    }

    private void postToVKWall(final SocCallback callback, String msg, String attachments) {
        postToVKWall(callback, msg, attachments, null);
    }

    private void postToVKWall(final SocCallback callback, String msg, String attachments, String to) {
        VKRequest request;
        // owner_id is sent only when to is non-null; otherwise the request carries just message
        // and attachments.
        if(to == null)
            request = VKApi.wall().post(VKParameters.from("message", msg, "attachments", attachments));
        else request = VKApi.wall().post(VKParameters.from("message", msg, "attachments", attachments, "owner_id", to));
        request.attempts = 10;
        request.executeWithListener(new VKRequest.VKRequestListener() {
            @Override
            public void onComplete(VKResponse response) {
                super.onComplete(response);
                if (getAPI().isDebug())
                    Log.d("SocAPI", "VKResponse: " + response.json.toString());
                callback.onSuccess("");
            }

            @Override
            public void onError(VKError error) {
                if (getAPI().isDebug())
                    Log.d("SocAPI", "errorReason: " + error.errorReason);
                if (getAPI().isDebug())
                    Log.d("SocAPI", "errorCode: " + error.errorCode);
                // Every post failure maps to SEND_MESSAGE_ERROR; the VK error details reach only
                // the debug log.
                callback.onError(SocErrors.SEND_MESSAGE_ERROR);
            }
        });
    }

}
