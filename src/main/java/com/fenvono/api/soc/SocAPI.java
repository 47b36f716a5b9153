/*
 * Entry point for sharing. share shows progress on the hosting activity, checks connectivity
 * through InetConnection, then hands the SocBuilder to the network class chosen by SocType. The
 * caller's callback is wrapped so that every result hides the progress, sends an analytics event
 * when a tracker is set, and then forwards to the caller. The context given to the constructor
 * must be a BaseActivity, because getBaseActivity casts it. The key hash helpers read the app's
 * signing certificate.
 */
package com.fenvono.api.soc;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.fenvono.api.BaseActivity;
import com.fenvono.api.config.SocConfig;
import com.fenvono.api.curl.InetConnection;
import com.fenvono.api.curl.InternetListener;
import com.fenvono.api.plugins.API;
import com.fenvono.api.soc.facebook.FB;
import com.fenvono.api.soc.gplus.GP;
import com.fenvono.api.soc.instagram.IN;
import com.fenvono.api.soc.twitter.TW;
import com.fenvono.api.soc.vk.VK;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.vk.sdk.util.VKUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SocAPI extends API {

    public static final String LOGTAG = "SocAPI";
    public static final int GP_REQUEST_CODE = 110;
    private Context context;
    private SocConfig config;
    private Tracker tracker;
    private boolean debug;
    /**
     * Kept for later lookup through the getters: fbCallback is set only through
     * setCallbackManager, and gpCallback only by a GP share.
     */
    private SocCallback fbCallback, gpCallback;

    public SocAPI(Context context, SocConfig config) {
        this.context = context;
        this.config = config;
    }

    public void setTracker(Tracker tracker) {
        this.tracker = tracker;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public boolean isDebug() {
        return debug;
    }

    public SocConfig getConfig() {
        return config;
    }

    /**
     * Throws ClassCastException if the context is not a BaseActivity.
     */
    public BaseActivity getBaseActivity() {
        return (BaseActivity) context;
    }

    public String getVKKeyHash() {
        // Takes the first fingerprint in the array returned for this package.
        String KeyHash = VKUtil.getCertificateFingerprint(getBaseActivity(), getBaseActivity().getPackageName())[0];
        return KeyHash;
    }

    public String getFBKeyHash() {
        String KeyHash = null;
        // If the package lookup or the digest fails, the result stays null.
        try {
            PackageInfo info = getBaseActivity().getPackageManager().getPackageInfo(getBaseActivity().getPackageName(), PackageManager.GET_SIGNATURES);

            // Each signature is hashed with SHA and Base64-encoded; when there are several, only
            // the last one's hash is returned.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                KeyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        } catch (NoSuchAlgorithmException ignored) {
        }
        return KeyHash;
    }

    public void share(final SocType type, final SocCallback callback, final SocBuilder builder) {
        getBaseActivity().showProgress();
        (new InetConnection(new InternetListener() {
            @Override
            public void onSuccess() {
                // Wraps the caller's callback so both outcomes hide the progress shown at the
                // start and log under the same category, such as "sharing on TW", with the action
                // success or error.
                SocCallback lst = new SocCallback() {
                    @Override
                    public void onSuccess(String msg) {
                        getBaseActivity().hideProgress();
                        if (tracker != null) {
                            tracker.send(new HitBuilders.EventBuilder().setCategory("sharing on " + type).setAction("success").setLabel(builder.getMessage()).build());
                        }
                        if (callback != null) {
                            callback.onSuccess(msg);
                        }
                        System.gc();
                    }

                    @Override
                    public void onError(SocErrors socError) {
                        getBaseActivity().hideProgress();
                        if (tracker != null) {
                            tracker.send(new HitBuilders.EventBuilder().setCategory("sharing on " + type).setAction("error").setLabel(builder.getMessage() + ". Error reason: " + socError.toString()).build());
                        }
                        if (callback != null) {
                            callback.onError(socError);
                        }
                        System.gc();
                    }
                };

                // The builder's fields are printed only in debug mode, and a click event is sent
                // before the network class runs.
                if (isDebug()) builder.printBuilder();
                if (tracker != null) {
                    tracker.send(new HitBuilders.EventBuilder().setCategory("sharing on " + type).setAction("click").setLabel(builder.getMessage()).build());
                }

                // Requests a garbage collection before sharing when a bitmap is attached.
                if (builder.getBitmap() != null) System.gc();

                // Each of the five SocType values maps to a new object of the class with the same
                // name, given this SocAPI and the wrapped callback.
                switch (type) {
                    case FB:
                        FB fb = new FB(SocAPI.this);
                        fb.share(builder, lst);
                        break;
                    case VK:
                        VK vk = new VK(SocAPI.this);
                        vk.share(builder, lst);
                        break;
                    case TW:
                        TW tw = new TW(SocAPI.this);
                        tw.share(builder, lst);
                        break;
                    case IN:
                        IN in = new IN(SocAPI.this);
                        in.share(builder, lst);
                        break;
                    case GP:
                        GP gp = new GP(SocAPI.this);
                        // Stored so it can be read later through getGpCallback.
                        gpCallback = lst;
                        gp.share(builder, lst);
                }
            }

            @Override
            public void onError() {
                getBaseActivity().hideProgress();
                if (callback != null) {
                    callback.onError(SocErrors.INTERNET_CONNECTION_FAILED);
                }
            }
        })).execute();
    }

    public void setCallbackManager(SocCallback fbCallback) {
        this.fbCallback = fbCallback;
    }

    public SocCallback getFbCallback() {
        return fbCallback;
    }

    public SocCallback getGpCallback() {
        return gpCallback;
    }
}
