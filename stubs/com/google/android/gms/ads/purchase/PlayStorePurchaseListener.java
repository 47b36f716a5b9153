// Stand-in for Google Mobile Ads' PlayStorePurchaseListener: the app's hook for purchases started from an ad.
package com.google.android.gms.ads.purchase;

public interface PlayStorePurchaseListener {
    boolean isValidPurchase(String productId);

    void onInAppPurchaseFinished(InAppPurchaseResult result);
}
