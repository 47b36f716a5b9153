/*
 * Singleton social-network config that, on every getInstance call, copies the Facebook, VK and
 * Twitter app ids, the Twitter secret and the Facebook namespace, object and action from
 * Config.getConfig() into the shared instance, so values reloaded from the server reach the next
 * caller.
 */
package com.fenvono.footballers.global;

import com.fenvono.api.config.SocConfig;
import com.fenvono.api.soc.SocType;

public class SocConfigHelper extends SocConfig{
    private static SocConfigHelper ourInstance = new SocConfigHelper();

    public static SocConfigHelper getInstance() {
        ourInstance.putAppID(SocType.FB, Config.getConfig().getString("FB_APP_ID"));
        ourInstance.putAppID(SocType.VK, Config.getConfig().getString("VK_APP_ID"));
        ourInstance.putAppID(SocType.TW, Config.getConfig().getString("TW_APP_CONSUMER"));
        ourInstance.putAppSecret(SocType.TW, Config.getConfig().getString("TW_APP_SECRET"));

        ourInstance.getBase(SocType.FB).putString("namespace", Config.getConfig().getString("FB_namespace"));
        ourInstance.getBase(SocType.FB).putString("object", Config.getConfig().getString("FB_object"));
        ourInstance.getBase(SocType.FB).putString("action", Config.getConfig().getString("FB_action"));

        return ourInstance;
    }

    private SocConfigHelper() {

    }
}
