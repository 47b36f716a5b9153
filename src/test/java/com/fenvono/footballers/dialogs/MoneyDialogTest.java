/*
 * Exercises the Menu's coins dialog: the daily bonus fetched from the test server, paid packs
 * through the billing helper, share and rate bonuses, the offline case and the plugins it turns
 * on. open() launches the Menu only on its first call and reuses that activity, so reopening after
 * close keeps the game's state. Billing and share results are fed in by calling onActivityResult
 * directly and settling, and outcomes are read from the coins, toasts and log lines under the
 * IabHelper and Tracker tags.
 */
package com.fenvono.footballers.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvono.api.BaseActivity;
import com.fenvono.api.Plugins;
import com.fenvono.footballers.AppTest;
import com.fenvono.footballers.R;
import com.fenvono.footballers.global.Config;
import com.fenvono.footballers.global.GameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class MoneyDialogTest extends AppTest {
    private GameActivity menu;

    private void open() {
        if (menu == null) {
            menu = (GameActivity) device.launch();
            device.tap("cancel");
        }
        assertTrue(device.tap("money"));
    }

    private String text(int id) {
        return ((TextView) menu.findViewById(id)).getText().toString();
    }

    private String logs(String tag) {
        StringBuilder sb = new StringBuilder();
        // Joins every message under the tag, one per line, so a check can look for a substring
        // across all of them.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) sb.append(item.msg).append('\n');
        return sb.toString();
    }

    // the server's answer comes back on a thread of its own: wait until the countdown runs
    private void counted() throws InterruptedException {
        // Polls at most 200 times, 10 ms apart with a settle each time, about two seconds; it
        // stops once the timer leaves 00:00:00 and does not fail if it never does.
        for (int i = 0; i < 200 && text(R.id.timer).equals("00:00:00"); i++) {
            Thread.sleep(10);
            device.settle();
        }
    }

    private void result(int request, int code, Intent data) {
        // Passes the result straight to the Menu and settles so its effects show before the
        // checks.
        menu.onActivityResult(request, code, data);
        device.settle();
    }

    @Test
    public void dailyBonusGivesCoinsOnceThenCountsDownAndResumes() throws Exception {
        open();
        assertTrue(device.tap("daily_bonus"));
        counted();
        int coins = menu.getMoney() - 200;
        // The bonus is between 60 and 90 coins, and the countdown starts at a full day less one
        // second.
        assertTrue(coins >= 60 && coins <= 90);
        assertEquals("+" + coins + " coins", ShadowToast.getTextOfLatestToast());
        assertEquals("23:59:59", text(R.id.timer));
        assertFalse(menu.findViewById(R.id.daily_bonus).isEnabled());
        assertTrue(device.tap("close"));
        // Closing and reopening keeps the button off and the countdown running.
        open();
        assertTrue(text(R.id.timer).startsWith("23:59:"));
        assertFalse(menu.findViewById(R.id.daily_bonus).isEnabled());
        // the server still counts: it answers the seconds left, which the countdown shows
        menu.getSharedPrefs().edit().remove("DailyBonusTimer").commit();
        device.tap("close");
        open();
        // A second claim after the stored timer is gone gives no coins: money stays 200 plus the
        // first bonus and the server has been asked twice.
        assertTrue(device.tap("daily_bonus"));
        counted();
        assertEquals(200 + coins, menu.getMoney());
        assertTrue(text(R.id.timer).startsWith("23:59:"));
        assertFalse(menu.findViewById(R.id.daily_bonus).isEnabled());
        assertEquals(2, server.requests("bonus").size());
    }

    @Test
    public void eachPackGoesUnpaidThroughBillingAndTheErrorIsTracked() {
        open();
        int n = 0;
        for (String pack : Config.Purchases) {
            // The pre-increment pairs the first pack in Config.Purchases with buy_c1, the second
            // with buy_c2, and so on.
            assertTrue(device.tap("buy_c" + ++n));
            // Each tap starts a purchase flow with request code 10001 and, as nothing pays, the
            // tracker logs an error for that pack; the coins stay at 200.
            assertTrue(logs("IabHelper").contains("purchase flow for " + pack + " (request 10001"));
            assertTrue(logs("Tracker").contains("&el=Error: " + pack + ";From MoneyDialog"));
        }
        assertEquals(200, menu.getMoney());
    }

    private static Intent purchase(String sku) {
        // A billing result in the in-app purchase form: response code 0, the purchase JSON naming
        // the sku, and a signature.
        return new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\",\"purchaseToken\":\"tok\"}")
                .putExtra("INAPP_DATA_SIGNATURE", "sig");
    }

    @Test
    public void paidPurchaseGivesThePacksCoinsAndCancelIsTracked() {
        open();
        device.tap("buy_c3");
        // buy_c3's pack is buy_2720: paying adds 2720 coins, 200 to 2920, shows a toast, updates
        // the Menu's count and consumes that sku.
        result(10001, Activity.RESULT_OK, purchase("buy_2720"));
        assertEquals(200 + 2720, menu.getMoney());
        assertEquals("+2720 coins", ShadowToast.getTextOfLatestToast());
        assertEquals(String.valueOf(200 + 2720), text(R.id.money));
        assertTrue(logs("IabHelper").contains("consume buy_2720"));
        device.tap("buy_c1");
        // A cancelled result on the same request code is tracked as User canceled and leaves the
        // coins alone.
        result(10001, Activity.RESULT_CANCELED, new Intent());
        assertTrue(logs("Tracker").contains("&ea=User canceled"));
        assertEquals(200 + 2720, menu.getMoney());
    }

    @Test
    public void facebookShareGivesItsBonusOnceThenOnlySuccessAndAFailureSaysSo() {
        open();
        // The Facebook bonus shown is the config's FbMoneyBonus, 30 coins.
        assertEquals("30", text(R.id.fbMoneyBonusText));
        assertTrue(device.tap("facebook"));
        assertEquals("com.facebook.platform.PLATFORM_ACTIVITY", device.outside().get(device.outside().size() - 1).getAction());
        // Once device.done() succeeds the 30 coins are given and the bonus row hides.
        assertTrue(device.done());
        assertEquals(230, menu.getMoney());
        assertEquals("+30 coins", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, menu.findViewById(R.id.fbBonus).getVisibility());
        // On request code 64207 a later success gives no more coins, only the SUCCESS toast, and a
        // cancel carrying an error shows snapi_error.
        result(64207, Activity.RESULT_OK, new Intent().putExtra("com.facebook.platform.protocol.RESULT_ARGS", new Bundle()));
        assertEquals(230, menu.getMoney());
        assertEquals(menu.getString(R.string.SUCCESS), ShadowToast.getTextOfLatestToast());
        result(64207, Activity.RESULT_CANCELED, new Intent().putExtra("error", "x"));
        assertEquals(menu.getString(R.string.snapi_error), ShadowToast.getTextOfLatestToast());
        device.tap("close");
        open();
        assertEquals(View.GONE, menu.findViewById(R.id.fbBonus).getVisibility());
    }

    @Test
    public void twitterShareGivesItsBonusWhenTheGameComesBack() {
        open();
        assertTrue(device.tap("twitter"));
        // Twitter opens as a tweet intent; coming back adds its 25 coins and hides its row.
        assertTrue(device.outside().get(device.outside().size() - 1).getDataString().startsWith("https://twitter.com/intent/tweet"));
        device.back();
        assertEquals(225, menu.getMoney());
        assertEquals(View.GONE, menu.findViewById(R.id.twBonus).getVisibility());
    }

    @Test
    public void shareButtonsHideWhenTheirBonusIsZero() {
        open();
        device.tap("close");
        // With TwMoneyBonus set to 0 before reopening, only the Twitter row hides while Facebook's
        // still shows.
        Config.getConfig().putInt("TwMoneyBonus", 0);
        open();
        assertEquals(View.VISIBLE, menu.findViewById(R.id.fbBonus).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.twBonus).getVisibility());
    }

    @Test
    public void rateTheAppOpensTheStoreAndGivesItsCoinsOnce() {
        open();
        assertEquals("Rate the game", text(R.id.rate_app));
        assertTrue(device.tap("rate_app"));
        // Rating opens the store page for the app's package; coming back gives 50 coins once, and
        // the row stays hidden after reopening.
        assertEquals("market://details?id=com.fenvono.footballers", device.outside().get(device.outside().size() - 1).getDataString());
        device.back();
        assertEquals(250, menu.getMoney());
        assertEquals(View.GONE, menu.findViewById(R.id.rateLayout).getVisibility());
        device.tap("close");
        open();
        assertEquals(View.GONE, menu.findViewById(R.id.rateLayout).getVisibility());
    }

    @Test
    public void offlineBlocksTheButtonsAndTheAlertsOkClosesTheDialog() throws Exception {
        menu = (GameActivity) device.launch();
        device.tap("cancel");
        // With no active network the dialog shows the INTERNET_CONNECTION alert and its pack,
        // bonus and share buttons are off.
        shadowOf((ConnectivityManager) menu.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open();
        assertEquals(menu.getString(R.string.INTERNET_CONNECTION),
                ((TextView) device.find("message")).getText().toString());
        assertFalse(menu.findViewById(R.id.buy_c1).isClickable());
        assertFalse(menu.findViewById(R.id.daily_bonus).isEnabled());
        assertFalse(menu.findViewById(R.id.facebook).isEnabled());
        // OK on the alert closes both the alert and the coins dialog and leaves billing off.
        assertTrue(device.tap("button1"));
        assertTrue(device.dialogs().isEmpty());
        assertNull(menu.findViewById(R.id.dl_title));
        assertFalse(((BaseActivity) menu).isPluginEnabled(Plugins.BILLINGAPI));
    }

    @Test
    public void closingTheDialogTurnsThePluginsOff() throws Exception {
        open();
        // Opening the dialog turns the social and billing plugins on; closing it turns both off.
        BaseActivity activity = menu;
        assertTrue(activity.isPluginEnabled(Plugins.SOCAPI));
        assertTrue(activity.isPluginEnabled(Plugins.BILLINGAPI));
        assertTrue(device.tap("close"));
        assertNull(menu.findViewById(R.id.dl_title));
        assertFalse(activity.isPluginEnabled(Plugins.SOCAPI));
        assertFalse(activity.isPluginEnabled(Plugins.BILLINGAPI));
    }
}
