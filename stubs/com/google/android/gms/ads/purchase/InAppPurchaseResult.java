// Stand-in for Google Mobile Ads' InAppPurchaseResult: the result of a purchase started from an ad.
package com.google.android.gms.ads.purchase;

import android.content.Intent;

public interface InAppPurchaseResult {
    int getResultCode();

    Intent getPurchaseData();

    void finishPurchase();

    String getProductId();
}
