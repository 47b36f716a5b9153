/*
 * Handles the result of an in-app purchase started from an ad. On a successful purchase it reads
 * the product id from the Play purchase JSON, credits it through Purchases and asks the optional
 * RefreshListener to redraw. Results that are not RESULT_OK, or that carry a nonzero response
 * code, are dropped without notice.
 */
package com.fenvono.footballers.dialogs;

import android.app.Activity;

import com.fenvono.api.json.JSON;
import com.fenvono.footballers.global.GameActivity;
import com.fenvono.footballers.logic.Purchases;
import com.google.android.gms.ads.purchase.InAppPurchaseResult;
import com.google.android.gms.ads.purchase.PlayStorePurchaseListener;

public class AdPurchaseListener implements PlayStorePurchaseListener {

    private static final String LOGTAG = "AdPurchaseListener";
    private final RefreshListener callback;
    private final GameActivity activity;

    public AdPurchaseListener(GameActivity activity, RefreshListener callback) {
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    public boolean isValidPurchase(String s) {
        return true;
    }

    @Override
    public void onInAppPurchaseFinished(InAppPurchaseResult result) {

        if(result.getResultCode() ==  Activity.RESULT_OK) {
            // A missing RESPONSE_CODE extra defaults to 0, so it is treated as success.
            int responseCode = result.getPurchaseData().getIntExtra("RESPONSE_CODE", 0);
            String purchaseData = result.getPurchaseData().getStringExtra("INAPP_PURCHASE_DATA");
            // The purchase is finished before the response code is checked, so it is finished even
            // when nothing gets credited.
            result.finishPurchase();
            if (responseCode == 0) {
                JSON json = new JSON(purchaseData);
                String productID = json.getString("productId");

                new Purchases(activity).onSuccess(productID, "AdMob Advertisment");

                // The constructor accepts a null callback, so refreshing is optional.
                if(callback != null) {
                    callback.onRefresh();
                }
            }
        }
    }

    public interface RefreshListener {
        public void onRefresh();
    }
}
