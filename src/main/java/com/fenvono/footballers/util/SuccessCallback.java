/*
 * Receives the finished share bitmap, or null when it could not be made.
 */
package com.fenvono.footballers.util;

import android.graphics.Bitmap;

public interface SuccessCallback
{
   void onSuccess(final Bitmap bitmap);
}
