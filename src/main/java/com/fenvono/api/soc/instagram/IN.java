/*
 * Shares the builder's bitmap to Instagram. The bitmap is written as a PNG into the cache's images
 * folder, exposed through a FileProvider content URI, and sent with an ACTION_SEND intent aimed at
 * the first matching Instagram activity. Success is reported as soon as that activity is started,
 * and a missing bitmap, write failure or missing app is reported as an error.
 */
package com.fenvono.api.soc.instagram;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.fenvono.api.soc.SocAPI;
import com.fenvono.api.soc.SocBuilder;
import com.fenvono.api.soc.SocCallback;
import com.fenvono.api.soc.SocErrors;
import com.fenvono.api.soc.SocNetwork;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class IN extends SocNetwork {

    public IN(SocAPI API) {
        super(API);
    }

    @Override
    public void share(SocBuilder builder, SocCallback callback) {
        FileOutputStream out;
        if (builder.getBitmap() != null) {
            try {
                File sharedImages = new File(getAPI().getBaseActivity().getCacheDir(), "images");
                sharedImages.mkdirs();
                // The file name is fixed, so each share overwrites the image from the previous
                // one.
                out = new FileOutputStream(sharedImages + "/shareImage.png");
                builder.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } catch (Exception e) {
                // Any failure while creating the folder or writing the file is reported as
                // IMAGE_NOT_PROVIDED, and the method stops.
                callback.onError(SocErrors.IMAGE_NOT_PROVIDED);
                return;
            }
            File imagePath = new File(getAPI().getBaseActivity().getCacheDir(), "images");
            File newFile = new File(imagePath, "shareImage.png");
            // The authority is the package name plus ".fileprovider"; a FileProvider with that
            // authority covering this cache path must be declared in the manifest, or this call
            // throws.
            Uri contentUri = FileProvider.getUriForFile(getAPI().getBaseActivity(), getAPI().getBaseActivity().getPackageName() + ".fileprovider", newFile);
            if (contentUri != null) {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                shareIntent.setPackage("com.instagram.android");
                // Grants the receiving app read access to the content URI; without it Instagram
                // could not open the file.
                shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                shareIntent.setDataAndType(contentUri, getAPI().getBaseActivity().getContentResolver().getType(contentUri));
                shareIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                List<ResolveInfo> resolvedInfoList = getAPI().getBaseActivity().getPackageManager().queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
                boolean resolved = false;
                for (ResolveInfo resolveInfo : resolvedInfoList) {
                    // Takes the first activity whose package starts with com.instagram.android and
                    // pins the intent to that exact component.
                    if (resolveInfo.activityInfo.packageName.startsWith("com.instagram.android")) {
                        shareIntent.setClassName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
                        resolved = true;
                        break;
                    }
                }
                if (resolved) {
                    getAPI().getBaseActivity().startActivity(shareIntent);
                    // Success means only that Instagram was launched, not that the post was
                    // published.
                    callback.onSuccess("");
                } else {
                    callback.onError(SocErrors.APP_NOT_INSTALLED);
                }
            }
        } else
            callback.onError(SocErrors.IMAGE_NOT_PROVIDED);
    }

}
