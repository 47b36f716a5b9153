/*
 * Plugin that owns a SocAPI built from a context and a config. enable() builds a new SocAPI and
 * calls VKUIHelper.onCreate; disable() drops the SocAPI and calls VKUIHelper.onDestroy.
 */
package com.fenvono.api.plugins;

import android.app.Activity;
import android.content.Context;

import com.fenvono.api.config.SocConfig;
import com.fenvono.api.soc.SocAPI;
import com.google.android.gms.analytics.Tracker;
import com.vk.sdk.VKUIHelper;

public class Soc extends Plugin {
    private Context context;
    private SocConfig socConfig;
    private SocAPI API;

    public Soc(Context Context, SocConfig SocConfig) {
        context = Context;
        socConfig = SocConfig;

        enable();
    }
    @Override
    public void enable() {
        super.enable();
        // Each enable() builds a new SocAPI, so debug and tracker settings must be applied again
        // after re-enabling.
        API = new SocAPI(context, socConfig);
        // The context must be an Activity, or this cast throws ClassCastException.
        VKUIHelper.onCreate((Activity) context);
    }

    @Override
    public void disable() {
        super.disable();
        API = null;
        VKUIHelper.onDestroy((Activity) context);
    }

    public void setDebug(boolean DBG) {
        // While the plugin is disabled the setting is dropped, not kept for later. The same
        // applies to setTracker.
        if(isEnabled())
            API.setDebug(DBG);
    }

    public void setTracker(Tracker Tracker) {
        if(isEnabled())
            API.setTracker(Tracker);
    }

    @Override
    public SocAPI getAPI() {
        return API;
    }
}
