/*
 * Shares text through the Google+ app by sending an ACTION_SEND intent restricted to its package,
 * with the message and URL joined by a newline. If no activity resolves, the callback gets
 * APP_NOT_INSTALLED; otherwise the outcome comes back as an activity result with GP_REQUEST_CODE.
 */
package com.fenvono.api.soc.gplus;

import android.content.Intent;

import com.fenvono.api.soc.SocAPI;
import com.fenvono.api.soc.SocBuilder;
import com.fenvono.api.soc.SocCallback;
import com.fenvono.api.soc.SocErrors;
import com.fenvono.api.soc.SocNetwork;

public class GP extends SocNetwork {

    public GP(SocAPI API) {
        super(API);
    }

    @Override
    public void share(SocBuilder builder, SocCallback callback) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .setPackage("com.google.android.apps.plus")
                .putExtra(Intent.EXTRA_TEXT, builder.getMessage() + "\n" + builder.getUrl());
        // The callback is used without a null check on this branch, so it must be non-null when
        // the app is missing.
        if (shareIntent.resolveActivity(getAPI().getBaseActivity().getPackageManager()) != null)
            getAPI().getBaseActivity().startActivityForResult(shareIntent, SocAPI.GP_REQUEST_CODE);
        else
            callback.onError(SocErrors.APP_NOT_INSTALLED);
    }

}
