/*
 * Keeps a separate BaseConfig for each social network type, created up front for FB, VK and TW,
 * and reads or writes their APP_ID and APP_SECRET strings through typed helpers.
 */
package com.fenvono.api.config;

import com.fenvono.api.soc.SocType;

import java.util.HashMap;

public class SocConfig extends BaseConfig {

    private HashMap<SocType, BaseConfig> configs;

    public SocConfig() {
        configs = new HashMap<SocType, BaseConfig>();
        configs.put(SocType.FB, new BaseConfig());
        configs.put(SocType.VK, new BaseConfig());
        configs.put(SocType.TW, new BaseConfig());
    }

    public BaseConfig getBase(SocType type) {
        return configs.get(type);
    }

    public String getAppID(SocType type) {
        // Unset keys read as an empty string; a type with no map entry makes configs.get return
        // null, and the call throws NullPointerException.
        return configs.get(type).getString("APP_ID", "");
    }

    public String getAppSecret(SocType type) {
        return configs.get(type).getString("APP_SECRET", "");
    }

    public SocConfig putAppID(SocType type, String APP_ID) {
        configs.get(type).putString("APP_ID", APP_ID);
        return this;
    }

    public SocConfig putAppSecret(SocType type, String secretKey) {
        configs.get(type).putString("APP_SECRET", secretKey);
        return this;
    }
}
