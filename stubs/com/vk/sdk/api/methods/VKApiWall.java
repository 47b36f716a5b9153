// Stand-in for the VK SDK's VKApiWall: wall posts answered locally and logged.
package com.vk.sdk.api.methods;

import android.util.Log;

import com.vk.sdk.api.VKParameters;
import com.vk.sdk.api.VKRequest;
import com.vk.sdk.api.VKResponse;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicInteger;

public class VKApiWall {
    private static final AtomicInteger postIds = new AtomicInteger();

    public VKRequest post(VKParameters params) {
        return new VKRequest("wall.post", params) {
            @Override
            protected VKResponse respond(long userId) throws JSONException {
                // Only logs; the post id comes from a local counter, where the VK SDK posts
                // through VK's API.
                int postId = postIds.incrementAndGet();
                Log.i("VKApiWall", "post " + postId + " by " + userId + ": message=" + parameters.get("message")
                        + ", attachments=" + parameters.get("attachments")
                        + (parameters.containsKey("owner_id") ? ", owner_id=" + parameters.get("owner_id") : ""));
                VKResponse response = new VKResponse();
                response.json = new JSONObject().put("response", new JSONObject().put("post_id", postId));
                return response;
            }
        };
    }
}
