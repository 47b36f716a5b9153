/*
 * Callback receiving the bitmap produced by an image download.
 */
package com.fenvono.api;

import android.graphics.Bitmap;

public interface DIT {
    public void getBitmap(Bitmap result);
}
