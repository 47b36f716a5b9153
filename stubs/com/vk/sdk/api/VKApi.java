// Stand-in for the VK SDK's VKApi: photo upload answered locally.
package com.vk.sdk.api;

import android.graphics.Bitmap;

import com.vk.sdk.api.methods.VKApiWall;
import com.vk.sdk.api.model.VKApiPhoto;
import com.vk.sdk.api.model.VKPhotoArray;
import com.vk.sdk.api.photo.VKUploadImage;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public final class VKApi {
    private static final AtomicInteger photoIds = new AtomicInteger();
    private static final VKApiWall WALL = new VKApiWall();

    private VKApi() {
    }

    public static VKRequest uploadWallPhotoRequest(final VKUploadImage image, long userId, int groupId) {
        return new VKRequest("photos.saveWallPhoto", VKParameters.from("user_id", userId, "group_id", groupId)) {
            @Override
            protected VKResponse respond(long ownerId) throws org.json.JSONException {
                // Nothing is uploaded; ids count from 1 per process, where VK's returns server
                // photo ids.
                Bitmap bitmap = image.mImageData;
                VKApiPhoto photo = new VKApiPhoto();
                photo.id = photoIds.incrementAndGet();
                photo.owner_id = ownerId;
                JSONObject item = new JSONObject()
                        .put("id", photo.id)
                        .put("owner_id", photo.owner_id)
                        .put("width", bitmap.getWidth())
                        .put("height", bitmap.getHeight());
                VKPhotoArray photos = new VKPhotoArray();
                photos.add(photo);
                VKResponse response = new VKResponse();
                response.json = new JSONObject().put("response", new JSONArray().put(item));
                response.parsedModel = photos;
                return response;
            }
        };
    }

    public static VKApiWall wall() {
        return WALL;
    }
}
