/*
 * Callbacks for an in-app purchase outcome, each given the product or error and extra tracker
 * text.
 */
package com.fenvono.footballers.logic;

public interface PurchaseListener {
    void onSuccess(String productID, String infoToTracker);
    void onUserCancel(String productID, String infoToTracker);
    void onInvalidProduct(String productID, String infoToTracker);
    void onError(String error, String infoToTracker);
}
