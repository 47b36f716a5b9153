/*
 * Collects share fields into a SocBuilder and checks that all four text fields are set. buildShare
 * must be called first, because every build method writes into the builder it creates. Null or
 * empty values are ignored and leave any earlier value in place.
 */
package com.fenvono.api.soc;

import android.graphics.Bitmap;

import com.fenvono.api.soc.exception.ShareRequiredException;

public class ShareBuilder {

    /**
     * Each constant is a distinct power of two, so a sum of them identifies exactly which fields
     * are missing.
     */
    public static final int MESSAGE_REQUIRED = 1,
            URL_REQUIRED = 2,
            TITLE_REQUIRED = 4,
            IMAGE_REQUIRED = 8;
    protected SocBuilder socBuilder;
    protected int requiredElements;

    public void buildShare() {
        socBuilder = new SocBuilder();
    }

    public void buildMessage(String message) {
        if (message != null && !message.isEmpty()) {
            socBuilder.setMessage(message);
        }
    }

    public void buildUrl(String url) {
        if (url != null && !url.isEmpty()) {
            socBuilder.setUrl(url);
        }
    }

    public void buildTitle(String title) {
        if (title != null && !title.isEmpty()) {
            socBuilder.setTitle(title);
        }
    }

    public void buildImage(String image) {
        if (image != null && !image.isEmpty()) {
            socBuilder.setImage(image);
        }
    }

    public void buildImage(Bitmap image) {
        if (image != null) {
            socBuilder.setBitmap(image);
        }
    }

    public SocBuilder getShareElements() throws ShareRequiredException {
        // Missing fields are summed as flags and passed to the exception; for example, no title
        // and no URL give 4 + 2 = 6. The bitmap is not checked.
        requiredElements = 0;
        if (socBuilder.getTitle().isEmpty()) requiredElements += TITLE_REQUIRED;
        if (socBuilder.getImage().isEmpty()) requiredElements += IMAGE_REQUIRED;
        if (socBuilder.getMessage().isEmpty()) requiredElements += MESSAGE_REQUIRED;
        if (socBuilder.getUrl().isEmpty()) requiredElements += URL_REQUIRED;
        if (requiredElements > 0) throw new ShareRequiredException(requiredElements);
        return socBuilder;
    }
}
