// Stand-in for Google Mobile Ads' InterstitialAd: "loads" when an ad unit id is set, logs when shown; never buys anything.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;

public final class InterstitialAd {
    private String adUnitId;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setPlayStorePurchaseParams(PlayStorePurchaseListener listener, String publicKey) {
        Log.d("InterstitialAd", "purchase params set (no purchases are offered here)");
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Loads at once without any network call; an unset ad unit id just fails here, where
        // Google Mobile Ads throws IllegalStateException.
        loaded = adUnitId != null && !adUnitId.isEmpty();
        Log.i("InterstitialAd", "loadAd unit=" + adUnitId + " " + request + (loaded ? " loaded" : " failed"));
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.i("InterstitialAd", "show: not loaded");
            return;
        }
        loaded = false;
        Log.i("InterstitialAd", "show unit=" + adUnitId);
    }
}
