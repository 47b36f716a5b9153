/*
 * Plugin that wraps an in-app billing helper built from a context and a key. Constructing it calls
 * enable(), which starts setup right away. isReady turns true only when the setup listener reports
 * success. disable() disposes the helper and clears readiness, so a later enable() builds and sets
 * up a fresh helper.
 */
package com.fenvono.api.plugins;

import android.content.Context;

import com.fenvono.api.billing.IabHelper;
import com.fenvono.api.billing.IabResult;

public class Billing extends Plugin{
    private Context context;
    private String DEV_KEY;
    private boolean isReady;
    private IabHelper billingHelper;

    public Billing(Context Context, String Key) {
        context = Context;
        DEV_KEY = Key;

        enable();
    }

    @Override
    public void enable() {
        super.enable();
        // This guard stops a repeated enable() from creating a second helper while one already
        // exists.
        if(billingHelper == null) {
            billingHelper = new IabHelper(context, DEV_KEY);
            billingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    // The helper can be null here if disable() ran before setup finished. Calling
                    // disable() again keeps the plugin switched off.
                    if(billingHelper == null) {
                        disable();
                    } else if (!result.isSuccess()) {
                        // Oh noes, there was a problem.
                        disable();
                    } else {
                        // Hooray, IAB is fully set up.
                        isReady = true;
                    }
                }
            });
        }
    }

    @Override
    public void disable() {
        super.disable();
        if(billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
        // Readiness is cleared together with the helper, so isReady() never reports true while
        // getAPI() returns null.
        isReady = false;
    }

    @Override
    public IabHelper getAPI() {
        return billingHelper;
    }
    /**
     * Stays false until the setup listener succeeds. Callers should check it before using
     * getAPI().
     */
    public boolean isReady() {
        return isReady;
    }
}
