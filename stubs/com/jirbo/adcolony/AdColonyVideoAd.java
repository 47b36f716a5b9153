// Stand-in for the AdColony SDK's AdColonyVideoAd: logs that the zone's video is asked for.
package com.jirbo.adcolony;

import android.util.Log;

public class AdColonyVideoAd {
    private final String zoneId;

    public AdColonyVideoAd(String zoneId) {
        this.zoneId = zoneId;
    }

    public void show() {
        // Plays nothing, unlike AdColony's, which shows the video.
        Log.i("AdColonyVideoAd", "video asked for zone " + zoneId);
    }
}
