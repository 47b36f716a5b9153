// Stand-in for the Facebook SDK's ShareDialog: starts the platform share activity; its result
// comes back through the activity's onActivityResult.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final String ACTION = "com.facebook.platform.PLATFORM_ACTIVITY";
    public static final int REQUEST_CODE = 64207;
    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void show(ShareLinkContent content) {
        Log.i("ShareDialog", "show: " + content);
        Intent intent = new Intent(ACTION)
                .putExtra("link", str(content.getContentUrl()))
                .putExtra("title", content.getContentTitle())
                .putExtra("image", str(content.getImageUrl()))
                .putExtra("description", content.getContentDescription());
        // Unlike the SDK's dialog, this always starts an activity for one fixed action and takes
        // no registered callback.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    private static String str(Uri uri) {
        return uri == null ? null : uri.toString();
    }
}
