/*
 * Covers the app's ads: the house ad dialog at menu launch and its actions, how often it shows,
 * the menu ad icons, the banner, the interstitial after levels, and coins from purchases made
 * through an ad. The test server records ad requests, and helpers read back the ad actions, the
 * data of the newest outside intent and log lines written by the ad views. Each test launches the
 * app afresh, and shared Config flags are reset when changed.
 */
package com.fenvono.footballers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenvono.api.ads.AdMobView;
import com.fenvono.api.ads.Ads;
import com.fenvono.api.util.ObscuredSharedPreferences;
import com.fenvono.footballers.dialogs.AdPurchaseListener;
import com.fenvono.footballers.global.Config;
import com.google.android.gms.ads.purchase.InAppPurchaseResult;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AdsTest extends AppTest {
    /**
     * The store URI that the house ad and the menu icon open.
     */
    private static final String STORE = "market://details?id=com.example.quiz";

    private List<String> adActions() {
        List<String> actions = new ArrayList<>();
        // Only requests with an adID count, each turned into "id action", e.g. "7 hint".
        for (Map<String, String> r : server.requests("ads")) if (r.containsKey("adID")) actions.add(r.get("adID") + " " + r.get("action"));
        return actions;
    }

    private String lastOutside() {
        // The data URI of the newest outside intent; this throws if none was sent.
        return device.outside().get(device.outside().size() - 1).getDataString();
    }

    private static boolean logged(String tag, String start) {
        // True as soon as one line under the tag starts with the prefix.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) if (item.msg.startsWith(start)) return true;
        return false;
    }

    @Test
    public void menuShowsHouseAdAtFourFifthsOfScreenAndItsImageOrAcceptOpensStore() {
        Activity menu = device.launch();
        // The launch shows exactly one dialog, the house ad.
        assertEquals(1, device.dialogs().size());
        Dialog ad = device.dialogs().get(0);
        assertTrue(((ImageView) ad.findViewById(R.id.adView)).getDrawable() instanceof BitmapDrawable);
        View main = ad.findViewById(R.id.main);
        // The dialog's main view takes 80% of each display side, truncated by the cast; a width of
        // 1080 gives 864.
        assertEquals((int) (menu.getResources().getDisplayMetrics().widthPixels * 0.8), main.getLayoutParams().width);
        assertEquals((int) (menu.getResources().getDisplayMetrics().heightPixels * 0.8), main.getLayoutParams().height);
        // Showing the ad reports one hint for ad 7.
        assertEquals(List.of("7 hint"), adActions());
        device.tap("adView");
        assertEquals(STORE, lastOutside());
        // Back returns from the store to the dialog, so accept can be tapped next.
        device.back();
        device.tap("accept");
        assertEquals(STORE, lastOutside());
        device.back();
        // The image tap adds a click and the accept button an accept.
        assertEquals(List.of("7 hint", "7 click", "7 accept"), adActions());
        device.tap("cancel");
        assertTrue(device.dialogs().isEmpty());
    }

    @Test
    public void houseAdSkipsEveryOtherShowUpToMaxCount() {
        Activity menu = device.launch();
        // A second Ads on the same menu; the launch already made one show, so size - 1 counts only
        // the shows made here.
        Ads ads = new Ads(menu);
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            ads.show();
            device.settle();
            shown.add(adActions().size() - 1);
        }
        // ad=7,...,3,1: the first and the next show, then each other one, three in all
        assertEquals(List.of(1, 2, 2, 3, 3, 3), shown);
    }

    @Test
    public void menuAdIconsShowDownloadedImagesAndOpenStoreOrUrlAndHideWhenUnset() {
        Activity menu = device.launch();
        device.tap("cancel");
        // The second icon's container stays GONE while MENU_AD1 is unset.
        assertEquals(View.GONE, ((View) menu.findViewById(R.id.menuAd1).getParent()).getVisibility());
        assertTrue(((ImageView) menu.findViewById(R.id.menuAd)).getDrawable() instanceof BitmapDrawable);
        device.tap("menuAd");
        // The menu icon adds a URL-encoded referrer naming the app as source and menu_icon as
        // medium.
        assertEquals(STORE + "&referrer=utm_source%3Dcom.fenvono.footballers%26utm_medium%3Dmenu_icon", lastOutside());
        device.back();
        // Config is shared, so the flag goes back to false in finally even when an assertion
        // fails.
        Config.getConfig().putBoolean("MENU_AD1", true);
        try {
            ((Menu) menu).onRefreshScreen();
            device.settle();
            // After a refresh the second icon shows its downloaded image and opens a plain web
            // URL.
            assertTrue(((ImageView) menu.findViewById(R.id.menuAd1)).getDrawable() instanceof BitmapDrawable);
            device.tap("menuAd1");
            assertEquals("http://www.example.com/quiz", lastOutside());
        } finally {
            Config.getConfig().putBoolean("MENU_AD1", false);
        }
    }

    @Test
    public void bannerShowsWhenLoadedAndHidesWhenItFails() {
        Activity menu = device.launch();
        FrameLayout banner = menu.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // The banner is loaded with the configured bottom unit.
        assertTrue(logged("AdView", "loaded unit=YOUR_ADMOB_BOTTOM_UNIT_ID"));
        // A second AdMobView on the default preferences, wrapping the same banner frame.
        AdMobView noUnit = new AdMobView(PreferenceManager.getDefaultSharedPreferences(menu), banner);
        noUnit.loadAndShow();
        device.settle();
        // Its load does not succeed, and the test expects this to set the banner GONE.
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test
    public void levelShowsInterstitialOnNextEveryThirdLevel() throws Exception {
        // Progress is written through the obscuring wrapper, the same way the app stores its own
        // values, so the app reads it when the level opens.
        new ObscuredSharedPreferences(RuntimeEnvironment.getApplication(),
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())).edit().putInt("LEVEL1", 2).commit();
        device.launch();
        device.tap("cancel");
        device.tap("start");
        LevelActivity level = (LevelActivity) device.front();
        // Waits six seconds, long enough for the interstitial load to appear in the log.
        device.waitFor(Duration.ofSeconds(6));
        assertTrue(logged("InterstitialAd", "loadAd unit=YOUR_ADMOB_INTERSTITIAL_UNIT_ID"));
        // Reads the private answer by reflection, to know which letters to tap.
        java.lang.reflect.Field answer = LevelActivity.class.getDeclaredField("answer");
        answer.setAccessible(true);
        for (String letter : (String[]) answer.get(level)) {
            // Letter buttons have ids 50 to 79; for each letter the first enabled button with that
            // text is tapped, and the break keeps it to one tap per letter.
            for (int id = 50; id < 80; id++) {
                View b = level.findViewById(id);
                if (b != null && b.isEnabled() && letter.equals(((Button) b).getText().toString())) {
                    device.tap(String.valueOf(id));
                    break;
                }
            }
        }
        // Solving the level makes the level label read 4.
        assertEquals("4", ((TextView) level.findViewById(R.id.level)).getText().toString());
        // Next is what shows the loaded interstitial.
        device.tap("nextBut");
        assertTrue(logged("InterstitialAd", "show unit=YOUR_ADMOB_INTERSTITIAL_UNIT_ID"));
    }

    @Test
    public void purchaseFinishedFromAnAdGivesItsCoins() {
        device.launch();
        device.tap("cancel");
        device.tap("start");
        LevelActivity level = (LevelActivity) device.front();
        List<Boolean> refreshed = new ArrayList<>();
        // The refresh callback adds to the list, so its size counts the refreshes.
        AdPurchaseListener listener = new AdPurchaseListener(level, () -> refreshed.add(true));
        // A canceled result gives no coins; the OK one for buy_375 adds 375, so the balance ends
        // 375 above where it started.
        listener.onInAppPurchaseFinished(result(Activity.RESULT_CANCELED, "buy_375"));
        listener.onInAppPurchaseFinished(result(Activity.RESULT_OK, "buy_375"));
        device.settle();
        assertEquals("575", ((TextView) level.findViewById(R.id.money)).getText().toString());
        // Only the OK result triggers a refresh.
        assertEquals(1, refreshed.size());
    }

    private static InAppPurchaseResult result(int code, String product) {
        // Purchase data holds response code 0 and a JSON product id, e.g. {"productId":"buy_375"}.
        Intent data = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + product + "\"}");
        // A stub result that returns the given code and data; finishPurchase does nothing.
        return new InAppPurchaseResult() {
            public int getResultCode() { return code; }
            public Intent getPurchaseData() { return data; }
            public void finishPurchase() { }
            public String getProductId() { return product; }
        };
    }
}
