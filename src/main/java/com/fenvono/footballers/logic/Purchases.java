/*
 * Handles in-app purchase results for a GameActivity and reports each outcome to its tracker as a
 * Purchase event. A successful product id found in Config.Purchases credits the coin count written
 * after its underscore, shows a toast and refreshes the screen. The platform test id is only
 * logged, and any other id is passed on to onInvalidProduct. Every label is the product or error
 * text, followed by ";" and the extra info when that is not empty.
 */
package com.fenvono.footballers.logic;

import com.fenvono.footballers.R;
import com.fenvono.footballers.global.Config;
import com.fenvono.footballers.global.GameActivity;
import com.google.android.gms.analytics.HitBuilders;

public class Purchases implements PurchaseListener {
    private final GameActivity activity;

    public Purchases(GameActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(String productID, String infoToTracker) {
        // buy stays -1 for unknown ids; 0 to 4 are Config.Purchases indexes and 99 marks the test
        // product.
        int buy = -1;
        if (Config.Purchases[0].equals(productID)) { //buy_375
            buy = 0;
        } else if (Config.Purchases[1].equals(productID)) { //buy_910
            buy = 1;
        } else if (Config.Purchases[2].equals(productID)) { //buy_2720
            buy = 2;
        } else if (Config.Purchases[3].equals(productID)) { //buy_6125
            buy = 3;
        } else if (Config.Purchases[4].equals(productID)) { //buy_14625
            buy = 4;
        } else if ("android.test.purchased".equals(productID)) { //debug
            buy = 99;
        }

        String messageToTracker = "Product: " + productID;
        // e.g. productID "buy_910" with info "order1" gives "Product: buy_910;order1", while null
        // or empty info leaves just "Product: buy_910".
        if (infoToTracker != null && !infoToTracker.isEmpty()) {
            messageToTracker += ";" + infoToTracker;
        }

        if (buy == 99) { //debug
            activity.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Purchase")
                    .setAction("Success test purchase")
                    .setLabel(messageToTracker)
                    .build()
            );
        } else if (buy >= 0) {
            // The coin amount is the text after the underscore, e.g. "buy_2720" gives 2720; if
            // that text is not a number, coins stays 0 while the toast still shows it.
            String[] tmp = productID.split("_");
            int coins = 0;
            try {
                coins = Integer.valueOf(tmp[1]);
            } catch (NumberFormatException ignored) {}
            activity.setMoney(coins);
            activity.makeToast("+" + tmp[1] + " " + activity.getResources().getString(R.string.COINS_SMALL));
            // GameActivity leaves onRefreshScreen empty, so only subclasses that override it
            // redraw the new balance.
            activity.onRefreshScreen();
            activity.getTracker().send(new HitBuilders.EventBuilder()
                    .setCategory("Purchase")
                    .setAction("Success")
                    .setLabel(messageToTracker)
                    .build()
            );
        } else {
            // Unknown ids are reported as invalid products, so no coins are credited for them.
            onInvalidProduct(productID, infoToTracker);
        }
    }

    @Override
    public void onUserCancel(String productID, String infoToTracker) {
        String messageToTracker = "Product: " + productID;
        if (infoToTracker != null && !infoToTracker.isEmpty()) {
            messageToTracker += ";" + infoToTracker;
        }
        activity.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Purchase")
                .setAction("User canceled")
                .setLabel(messageToTracker)
                .build()
        );
    }

    @Override
    public void onInvalidProduct(String productID, String infoToTracker) {
        String messageToTracker = "Product: " + productID;
        if (infoToTracker != null && !infoToTracker.isEmpty()) {
            messageToTracker += ";" + infoToTracker;
        }
        activity.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Purchase")
                .setAction("Invalid Product")
                .setLabel(messageToTracker)
                .build()
        );
    }

    @Override
    public void onError(String error, String infoToTracker) {
        String messageToTracker = "Error: " + error;
        if (infoToTracker != null && !infoToTracker.isEmpty()) {
            messageToTracker += ";" + infoToTracker;
        }
        activity.getTracker().send(new HitBuilders.EventBuilder()
                .setCategory("Purchase")
                .setAction("Error")
                .setLabel(messageToTracker)
                .build()
        );
    }
}
