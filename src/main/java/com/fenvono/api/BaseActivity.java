/*
 * A base activity for game screens. In onCreate it sets up screen metrics, analytics, an HTTP
 * helper, a reusable progress dialog and, when Play services are present, the push-registration
 * service. Optional plugins live in a map keyed by Plugins: enablePlugin creates them through
 * initPlugin, and getPlugin hands them out or throws PluginDisableException when one is absent or
 * disabled. The resume, destroy and activity-result callbacks forward to the social and billing
 * plugins only while those are enabled. Subclasses implement onRefreshScreen, which runs at the
 * end of each onResume.
 */
package com.fenvono.api;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.widget.Toast;

import com.fenvono.api.config.BaseConfig;
import com.fenvono.api.config.SocConfig;
import com.fenvono.api.curl.HTTPHelper;
import com.fenvono.api.plugins.Billing;
import com.fenvono.api.plugins.Plugin;
import com.fenvono.api.plugins.PluginDisableException;
import com.fenvono.api.plugins.Soc;
import com.fenvono.api.push.RegistrationIntentService;
import com.fenvono.api.screen.Screen;
import com.fenvono.api.soc.SocAPI;
import com.fenvono.api.soc.SocErrors;
import com.fenvono.api.soc.facebook.FB;
import com.fenvono.api.soc.twitter.TW;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.vk.sdk.VKUIHelper;

import java.util.HashMap;

public abstract class BaseActivity extends AppCompatActivity {
    private final String LOGTAG = "BaseActivty";
    private HTTPHelper HTTP;
    private boolean debug=false;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Tracker tracker;
    /**
     * Public, so callers can edit it directly. isPluginEnabled treats a missing key, a null value
     * and a plugin reporting disabled all the same way.
     */
    public HashMap<Plugins,Plugin> plugins = new HashMap<>();
    private ProgressDialog status;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Screen metrics are recalculated here and again on configuration change, window-flag
        // change and resume, so they follow the current window.
        Screen.getInstance().calculate(this,true);
        if (debug) Log.d(LOGTAG, "onCreate");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The cast requires the manifest's application class to be GameApplication. getTracker can
        // return null, so tracker may be null.
        tracker =((GameApplication)getApplication()).getTracker();
        HTTP = new HTTPHelper(this);
        HTTP.setDebug(debug);
        // Created once per activity and reused by showProgress and hideProgress.
        status=new ProgressDialog(BaseActivity.this);
        status.requestWindowFeature(Window.FEATURE_NO_TITLE);
        status.setMessage(getResources().getString(R.string.wait));
        // checkPlayServices may show an error dialog or finish the activity. In both cases
        // registration is skipped.
        if (checkPlayServices()) {
            if (debug) Log.d(LOGTAG, "startRegService");
            Intent intent = new Intent(this,RegistrationIntentService.class);
            startService(intent);
        }
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Screen.getInstance().calculate(this,true);
    }
    public void setWindowFlags(int flags,int mask){
        getWindow().setFlags(flags, mask);
        Screen.getInstance().calculate(this,true);
    }
    public FirebaseAnalytics getFirebaseTracker(){
        return mFirebaseAnalytics;
    }
    public Tracker getTracker(){
        return tracker;
    }
    /**
     * This dereferences HTTP, which is only assigned in onCreate, so it must be called after
     * onCreate. An existing Soc plugin keeps the debug value it was given at creation.
     */
    public void setDebug(boolean debug){
        this.debug=debug;
        HTTP.setDebug(debug);
    }
    public HTTPHelper getHTTP(){
        return HTTP;
    }
    public void showProgress(){
        // Posting to the UI thread lets background threads call this. The isFinishing check avoids
        // showing a dialog on a closing window.
        if (!isFinishing())
        runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    status.show();
                }
            });

    }
    public void hideProgress() {
        if (!isFinishing())
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The guard makes hideProgress a no-op when nothing is showing.
                if (status != null && status.isShowing()) {
                    status.dismiss();
                }
            }
        });
    }
    public void makeToast(String text){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(BaseActivity.this, text, Toast.LENGTH_LONG);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }
    /**
     * Returns true only when an entry exists, is non-null and reports isEnabled.
     */
    public boolean isPluginEnabled(Plugins plugin)
            throws PluginDisableException {
        return (plugins.containsKey(plugin) && plugins.get(plugin)!=null && plugins.get(plugin).isEnabled());
    }

    /**
     * Returns the existing plugin if it is enabled. Otherwise it builds a new one, which replaces
     * any disabled entry under the same key.
     */
    public Plugin enablePlugin(Plugins plugin, BaseConfig config)
            throws PluginDisableException {
        if (!isPluginEnabled(plugin)) {
            return initPlugin(plugin, config);
        } else {
            return getPlugin(plugin);
        }
    }

    /**
     * If the plugin is not enabled, getPlugin throws and this does nothing. Otherwise the plugin
     * is disabled before its entry is removed.
     */
    public void disablePlugin(Plugins plugin) {
        try {
            getPlugin(plugin).disable();
            plugins.remove(plugin);
            System.gc();
        } catch (PluginDisableException e) {
            // Do nothing
        }
    }

    /**
     * SOCAPI requires config to be a SocConfig. BILLINGAPI reads DEV_KEY from config. If the new
     * plugin reports disabled, getPlugin throws to the caller.
     */
    private Plugin initPlugin(Plugins plugin, BaseConfig config)
            throws PluginDisableException {
        switch (plugin) {
            case SOCAPI:
                plugins.put(plugin, new Soc(this, (SocConfig) config));
                // Tracker and debug state are passed in after construction.
                Soc pl = (Soc) plugins.get(plugin);
                pl.setTracker(tracker);
                pl.setDebug(debug);
                break;
            case BILLINGAPI:
                plugins.put(plugin, new Billing(this, config.getString("DEV_KEY")));
                break;
        }

        return getPlugin(plugin);
    }

    public Plugin getPlugin(Plugins plugin)
            throws PluginDisableException {

        if (!isPluginEnabled(plugin)) {
            throw new PluginDisableException();
        } else {
            return plugins.get(plugin);
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        if (debug) Log.d(LOGTAG, "onStart");
    }
    @Override
    public void onResume() {
        super.onResume();
        Screen.getInstance().calculate(this,true);
        if (debug) Log.d(LOGTAG, "onResume");
        try {
            if (isPluginEnabled(Plugins.SOCAPI)) {
                TW tw = new TW(((Soc)getPlugin(Plugins.SOCAPI)).getAPI());
                tw.onResume();
                VKUIHelper.onResume(this);
            }
        } catch (PluginDisableException ignore) {}
        // Runs after screen recalculation and plugin resume, so the subclass sees current metrics.
        onRefreshScreen();
    }
    public abstract void onRefreshScreen();
    @Override
    public void onPause() {
        super.onPause();
        if (debug) Log.d(LOGTAG, "onPause");
    }
    @Override
    public void onStop() {
        super.onStop();
        if (debug) Log.d(LOGTAG, "onStop");
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (debug) Log.d(LOGTAG, "onDestroy");
        try {
            if (isPluginEnabled(Plugins.SOCAPI)) {
                VKUIHelper.onDestroy(this);
            }
        } catch (PluginDisableException ignore) {}
        // Only billing is disabled here; the social plugin stays in the map.
        disablePlugin(Plugins.BILLINGAPI);
        // Dismissing here keeps the dialog's window from outliving the activity.
        if (status != null && status.isShowing()) status.dismiss();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // The VK SDK helper and the static callback manager get the result even when the
            // social plugin is disabled. A PluginDisableException from the later getPlugin calls
            // skips the rest of this block.
            VKUIHelper.onActivityResult(this, requestCode, resultCode, data);
            if (FB.getCallbackManager() != null) FB.getCallbackManager().onActivityResult(requestCode, resultCode, data);
            if (((Soc) getPlugin(Plugins.SOCAPI)).getAPI().getFbCallback() != null) {
                Bundle b = null;
                // data can be null. The exception is swallowed and b stays null, so nothing is
                // reported.
                try {
                    b = data.getExtras();
                } catch (Exception ignore) {
                }
                if (b != null) {
                    // A result-args bundle in the extras is reported as success with an empty
                    // string, its absence as SocErrors.OTHER.
                    Bundle bridge = (Bundle) b.get("com.facebook.platform.protocol.RESULT_ARGS");
                    if (bridge != null) {
                        ((Soc) getPlugin(Plugins.SOCAPI)).getAPI().getFbCallback().onSuccess("");
                    } else {
                        ((Soc) getPlugin(Plugins.SOCAPI)).getAPI().getFbCallback().onError(SocErrors.OTHER);
                    }
                }
            }
            // RESULT_OK reports success(null). Any other result code reports OTHER, but only when
            // a callback is set.
            if (requestCode == SocAPI.GP_REQUEST_CODE) {
                // Login panelResult
                if (resultCode == Activity.RESULT_OK) {
                    if (((Soc) getPlugin(Plugins.SOCAPI)).getAPI().getGpCallback() != null)
                        ((Soc) getPlugin(Plugins.SOCAPI)).getAPI().getGpCallback().onSuccess(null);
                } else {
                    if (((Soc) getPlugin(Plugins.SOCAPI)).getAPI().getGpCallback() != null)
                        ((Soc) getPlugin(Plugins.SOCAPI)).getAPI().getGpCallback().onError(SocErrors.OTHER);
                }
            }
        } catch (PluginDisableException ignore) {
        }
        // Kept in its own try so billing gets the result even when the social plugin is disabled.
        try {
            ((Billing) getPlugin(Plugins.BILLINGAPI)).getAPI().handleActivityResult(requestCode, resultCode, data);
        } catch (PluginDisableException ignore) {
        }
    }
    public Context getContext(){
        return this;
    }
    // -----------------------GCM Functions------------------------------------------
    public boolean checkPlayServices() {
        // Returns true only on SUCCESS. A resolvable error shows the error dialog and returns
        // false; any other error finishes the activity and returns false.
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, 9000).show();
            } else {
                if (debug) Log.i(LOGTAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }
}
