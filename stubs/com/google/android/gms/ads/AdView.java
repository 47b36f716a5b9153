// Stand-in for Google Mobile Ads' AdView: a banner that "loads" when an ad unit id is set and shows a plain placeholder.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        final String unit = adUnitId;
        Log.i("AdView", "loadAd unit=" + unit + " size=" + adSize + " " + request);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A missing ad unit id reports ERROR_CODE_INVALID_REQUEST to the listener here,
                // and an unset ad size goes unchecked, whereas the Google Mobile Ads AdView throws
                // IllegalStateException when either is unset.
                if (unit == null || unit.isEmpty()) {
                    Log.i("AdView", "failed to load: no ad unit id");
                    if (adListener != null) adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
                    return;
                }
                removeAllViews();
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Ad");
                placeholder.setGravity(Gravity.CENTER);
                addView(placeholder, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                Log.i("AdView", "loaded unit=" + unit);
                if (adListener != null) adListener.onAdLoaded();
            }
        });
    }

    public void resume() {
        Log.d("AdView", "resume");
    }

    public void pause() {
        Log.d("AdView", "pause");
    }
}
