/*
 * Holds the content of one share: message, title, URL and image as strings that start empty, plus
 * an optional bitmap that starts null. The setters return the same instance so calls can chain,
 * and printBuilder logs every field under SocAPI's tag.
 */
package com.fenvono.api.soc;

import android.graphics.Bitmap;
import android.util.Log;

public class SocBuilder {

    private String message = "";
    private String title = "";
    private String url = "";
    private String image = "";
    private Bitmap bitmap;

    /**
     * Returns this instance unchanged; every setter ends with it, so no copy is made.
     */
    public SocBuilder create() {
        return this;
    }

    public void printBuilder() {
        Log.d(SocAPI.LOGTAG, "Message: " + message);
        Log.d(SocAPI.LOGTAG, "Title: " + title);
        Log.d(SocAPI.LOGTAG, "URL: " + url);
        Log.d(SocAPI.LOGTAG, "Image: " + image);
        // Logs only whether a bitmap is present, not its contents.
        Log.d(SocAPI.LOGTAG, "Bitmap: " + (bitmap != null ? "true" : "false"));
    }

    public SocBuilder setMessage(String message) {
        this.message = message;
        return create();
    }

    public SocBuilder setTitle(String title) {
        this.title = title;
        return create();
    }

    public SocBuilder setUrl(String url) {
        this.url = url;
        return create();
    }

    public SocBuilder setImage(String image) {
        this.image = image;
        return create();
    }

    public SocBuilder setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        return create();
    }

    public String getMessage() {
        return message;
    }

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
