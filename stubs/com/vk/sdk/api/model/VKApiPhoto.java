// Stand-in for the VK SDK's VKApiPhoto.
package com.vk.sdk.api.model;

public class VKApiPhoto {
    public int id;
    public long owner_id;
}
