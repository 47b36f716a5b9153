/*
 * Shares a link post to Facebook through the SDK share dialog, optionally after a login and an
 * image upload. share logs out, registers a login callback on the static CallbackManager and
 * starts a read-permission login. On success, any bitmap in the builder is posted as a Base64 PNG
 * form field, and postToWall then builds the link content and shows the dialog. shareDialog runs
 * the same upload first, then either logs in through share or goes straight to postToWall.
 */
package com.fenvono.api.soc.facebook;

import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.fenvono.api.curl.HTTPListener;
import com.fenvono.api.soc.SocAPI;
import com.fenvono.api.soc.SocBuilder;
import com.fenvono.api.soc.SocCallback;
import com.fenvono.api.soc.SocErrors;
import com.fenvono.api.soc.SocNetwork;
import com.fenvono.api.soc.SocType;
import com.fenvono.api.util.Utils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class FB extends SocNetwork {

    /**
     * Read permissions requested at login; the constructor adds only public_profile.
     */
    final ArrayList<String> permissions = new ArrayList<String>();
    /**
     * Static, so all FB instances share one manager; each constructor replaces it, and
     * getCallbackManager returns the latest one.
     */
    private static CallbackManager manager;
    int recursion = 0;

    public FB(SocAPI API) {
        super(API);
        // The app id comes from the config entry for SocType.FB and is set before the SDK is
        // initialised.
        FacebookSdk.setApplicationId(API.getConfig().getAppID(SocType.FB));
        FacebookSdk.sdkInitialize(API.getBaseActivity().getApplicationContext());
        manager = CallbackManager.Factory.create();
        permissions.add("public_profile");
        recursion = 0;
    }

    // the sign-in's activity results are handed on to it
    public static CallbackManager getCallbackManager() {
        return manager;
    }

    @Override
    public void share(final SocBuilder builder, final SocCallback callback) {
        // Logging out first means the login below starts without a stored session, so the
        // registered callback runs again for each share.
        LoginManager.getInstance().logOut();
        // The callback is registered on the shared manager, so its methods fire only once the
        // activity's results reach that manager.
        LoginManager.getInstance().registerCallback(manager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (getAPI().isDebug()) builder.printBuilder();
                if (builder.getBitmap() != null) {
                    if (getAPI().isDebug()) Log.d("SocAPI", "Bitmap not null2");
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    // PNG is lossless, so the quality argument of 0 has no effect on the output.
                    builder.getBitmap().compress(Bitmap.CompressFormat.PNG, 0, bos);
                    // The PNG bytes are Base64-encoded without line breaks, then percent-encoded,
                    // so they fit in one media= form field sent to the address from getL(8).
                    getAPI().getBaseActivity().getHTTP().helperFunc(new HTTPListener() {
                        @Override
                        public void onSuccess(String value) {
                            if (getAPI().isDebug()) Log.d("SocAPI", "Bitmap uploading, SERVER_RESPONSE:" + value);
                            // A reply is taken as the image URL only if it contains "http"; any
                            // other reply leaves the builder's previous image in place.
                            if (value.contains("http")) builder.setImage(value);
                            postToWall(callback, builder);
                        }

                        @Override
                        public void onError(String value) {
                            // A failed upload still opens the share dialog, using whatever image
                            // URL the builder already had.
                            postToWall(callback, builder);
                        }

                        @Override
                        public void onInetConnectionFailed() {
                            // A lost connection ends the flow here, and no dialog is shown.
                            if (callback != null)
                                callback.onError(SocErrors.INTERNET_CONNECTION_FAILED);

                        }
                    }, getAPI().getBaseActivity().getHTTP().getL(8), "media=" + Utils.percentEncode(Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)));

                } else {
                    if (getAPI().isDebug()) Log.d("SocAPI", "Bitmap null");
                    postToWall(callback, builder);
                }
            }

            @Override
            public void onCancel() {
                if (getAPI().isDebug()) Log.d("SocAPI", "loginError: onCancel");
                if (callback != null)
                    callback.onError(SocErrors.USER_CANCELED);
            }

            @Override
            public void onError(FacebookException exception) {
                if (getAPI().isDebug()) Log.d("SocAPI", "loginError:" + exception.getLocalizedMessage());
                if (callback != null)
                    callback.onError(SocErrors.LOGIN_ERROR);
            }
        });
        // This only starts the login; the result arrives later through the callback registered
        // above.
        LoginManager.getInstance().logInWithReadPermissions(getAPI().getBaseActivity(), permissions);
    }



    /**
     * withAuth chooses the path after the optional upload: true goes through share and its login,
     * false opens the dialog directly.
     */
    public void shareDialog(final SocCallback lst, final SocBuilder builder, final boolean withAuth) {
        if (getAPI().isDebug()) Log.d("SocAPI", "shareDialog");
        if (builder.getBitmap() != null) {
            if (getAPI().isDebug()) Log.d("SocAPI", "bitmap not null");
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            builder.getBitmap().compress(Bitmap.CompressFormat.PNG, 0, bos);
            // Turns on HTTP debug output when the API is in debug mode; nothing here turns it back
            // off.
            if (getAPI().isDebug()) getAPI().getBaseActivity().getHTTP().setDebug(true);
            getAPI().getBaseActivity().getHTTP().helperFunc(new HTTPListener() {
                @Override
                public void onSuccess(String value) {
                    if (getAPI().isDebug()) Log.d("SocAPI", "Response:" + value);
                    if (value.contains("http")) builder.setImage(value);
                    if (withAuth)
                        share(builder, lst);
                    else
                        postToWall(lst, builder);
                }

                @Override
                public void onError(String value) {
                    if (getAPI().isDebug()) Log.d("SocAPI", "Response:error=" + value);
                    if (withAuth)
                        share(builder, lst);
                    else
                        postToWall(lst, builder);
                }

                @Override
                public void onInetConnectionFailed() {
                    // Only a connection failure reports to the caller; an upload error still
                    // continues to the share step.
                    if (lst != null) lst.onError(SocErrors.INTERNET_CONNECTION_FAILED);
                }
            }, getAPI().getBaseActivity().getHTTP().getL(8), "media=" + Utils.percentEncode(Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)));
        } else {
            if (getAPI().isDebug()) Log.d("SocAPI", "bitmap null");
            if (withAuth)
                share(builder, lst);
            else
                postToWall(lst, builder);
        }
    }

    /**
     * Sets each content field only when its builder value is non-empty, so the builder's getters
     * must not return null. For example, an empty title leaves the dialog to fill the title
     * itself.
     */
    private void postToWall(SocCallback lst, SocBuilder builder) {
        // The callback is handed to the API before the dialog opens, because this method never
        // calls it directly.
        getAPI().setCallbackManager(lst);
        ShareLinkContent.Builder contentBuild = new ShareLinkContent.Builder();
        if (!builder.getUrl().isEmpty())
            contentBuild.setContentUrl(Uri.parse(builder.getUrl()));
        if (!builder.getTitle().isEmpty())
            contentBuild.setContentTitle(builder.getTitle());
        if (!builder.getImage().isEmpty())
            contentBuild.setImageUrl(Uri.parse(builder.getImage()));
        if (!builder.getMessage().isEmpty())
            contentBuild.setContentDescription(builder.getMessage());

        ShareDialog dialog = new ShareDialog(getAPI().getBaseActivity());
        dialog.show(contentBuild.build());
    }
}
