/*
 * Wraps an AdMob smart banner inside a caller-supplied container. It shows or hides the container
 * based on the load outcome and on the "ADS" preference. The constructor creates the view, adds it
 * to the container and installs the listener. The ad unit id has to be set before loadAndShow.
 * resume forwards the lifecycle event and requests a new ad; pause only forwards.
 */
package com.fenvono.api.ads;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdMobView {

    private final String LOGTAG="AdMobView";
    private AdView mAdView=null;
    private SharedPreferences SharedPrefs;
    private boolean DEBUG;
    private FrameLayout adContainer;
    public AdMobView(SharedPreferences SharedPrefs, FrameLayout adContainer){
        this.adContainer=adContainer;
        this.SharedPrefs = SharedPrefs;
        mAdView = new AdView(adContainer.getContext());
        mAdView.setAdSize(AdSize.SMART_BANNER);
        adContainer.addView(mAdView);
        // The listener is installed at construction, so the first load already reports back.
        constructAd();
    }
    public void setDEBUG(boolean DEBUG) {
        this.DEBUG = DEBUG;
    }
    public AdMobView setAdUnitId(String  adUnit){
        if (DEBUG) Log.d(LOGTAG,"adUnit:"+adUnit);
        if (mAdView!=null) mAdView.setAdUnitId(adUnit);
        return this;
    }
    private boolean isAdsActive(){
        // A missing key counts as active, so ads show by default.
        return SharedPrefs.getBoolean("ADS",true);
    }
    private void constructAd(){
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                if (DEBUG) Log.d(LOGTAG, "onAdClosed()");
            }
            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (DEBUG) Log.d(LOGTAG, "onAdFailedToLoad(): "+errorCode);
                // GONE collapses the container, so a failed load leaves no empty space.
                hide();
            }
            @Override
            public void onAdLeftApplication() {
                if (DEBUG) Log.d(LOGTAG, "onAdLeftApplication()");
            }
            @Override
            public void onAdOpened() {
                if (DEBUG) Log.d(LOGTAG, "onAdOpened()");
            }
            @Override
            public void onAdLoaded(){
                if (DEBUG) Log.d(LOGTAG, "onAdLoaded()");
                // The preference is read again on load, so turning ads off after a request still
                // hides the banner.
                if (isAdsActive()){
                    show();
                } else{
                    hide();
                }
            }
        });
    }
    public void loadAndShow(){
        // When ads are off, no request is made and the container's visibility is left as it is.
        if (isAdsActive()){
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            mAdView.loadAd(adRequest);
        }
    }
    public void hide(){
        adContainer.setVisibility(View.GONE);
    }
    public void show(){
        adContainer.setVisibility(View.VISIBLE);
    }
    /** Called when returning to the activity */
    public void resume() {
        if (mAdView != null) {
            mAdView.resume();
            // Each resume requests a fresh ad while ads are active.
            loadAndShow();
        }
    }
    /** Called when leaving the activity */
    public void pause() {
        if (mAdView != null) {
           mAdView.pause();
        }
    }
}
