/*
 * Shares to Twitter by opening a TWComposer with the builder's title and URL, and estimates how
 * many characters remain for a tweet. The callback is kept in a static field and answered with
 * success on the next onResume, after which it is cleared.
 */
package com.fenvono.api.soc.twitter;

import com.fenvono.api.soc.SocAPI;
import com.fenvono.api.soc.SocBuilder;
import com.fenvono.api.soc.SocCallback;
import com.fenvono.api.soc.SocErrors;
import com.fenvono.api.soc.SocNetwork;

import java.net.MalformedURLException;
import java.net.URL;

public class TW extends SocNetwork {


    private static SocCallback lst;

    public TW(SocAPI API) {
        super(API);
    }

    @Override
    public void share(final SocBuilder builder, final SocCallback callback) {
        shareDialog(callback, builder);
    }


    /**
     * Starts from 140, takes 23 for an image or bitmap and 24 for a URL, then subtracts the
     * message length. For example, a bitmap, a URL and a 50-character message give 140 - 23 - 24 -
     * 50 = 43; the result can be negative.
     */
    public static int calculateTweetLength(SocBuilder builder, String message) {
        int tweetlength = 140;
        if (builder.getBitmap() != null || !builder.getImage().isEmpty())
            tweetlength -= 23;
        if (!builder.getUrl().isEmpty())
            tweetlength -= 24;
        return tweetlength - (message.length());
    }

    /**
     * Same count as above, using the builder's own message.
     */
    public static int calculateTweetLength(SocBuilder builder) {
        int tweetlength = 140;
        if (builder.getBitmap() != null || !builder.getImage().isEmpty())
            tweetlength -= 23;
        if (!builder.getUrl().isEmpty())
            tweetlength -= 24;
        return tweetlength - builder.getMessage().length();
    }

    public void shareDialog(SocCallback lst, final SocBuilder builder) {
        try {
            // An empty or scheme-less URL throws MalformedURLException, which is reported as OTHER
            // and opens no composer.
            URL url = new URL(builder.getUrl());
            TWComposer.Builder dialog = new TWComposer.Builder(getAPI().getBaseActivity())
                    .text(builder.getTitle())
                    .url(url);
            dialog.show();
            // Stored only after the composer is shown, so onResume reports success just for a
            // share that got this far.
            TW.lst = lst;
        } catch (MalformedURLException e) {
            if (lst != null) lst.onError(SocErrors.OTHER);
        }

    }


    /**
     * Fires success with null whenever the activity resumes with a stored callback, then clears
     * it, so each share is reported once.
     */
    public void onResume() {
        if (TW.lst != null) {
            TW.lst.onSuccess(null);
        }
        TW.lst = null;
    }
}
