package com.fenvono.footballers.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvono.footballers.AppTest;
import com.fenvono.footballers.global.Config;
import com.fenvono.footballers.global.GameActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class PurchasesTest extends AppTest {
    /**
     * The newest analytics line logged under the "Tracker" tag; this throws if nothing has been
     * logged yet.
     */
    private static String lastHit() {
        java.util.List<ShadowLog.LogItem> hits = ShadowLog.getLogsForTag("Tracker");
        return hits.get(hits.size() - 1).msg;
    }

    @Test
    public void eachProductGivesItsCoinsTheTestProductAndAnUnknownOneGiveNone() {
        GameActivity menu = (GameActivity) device.launch();
        Purchases purchases = new Purchases(menu);
        // Coins for each product in Config.Purchases, in the same order. After the first two
        // products, money has grown by 375 + 910 = 1285.
        int[] coins = {375, 910, 2720, 6125, 14625};
        int money = menu.getMoney();
        for (int i = 0; i < coins.length; i++) {
            purchases.onSuccess(Config.Purchases[i], "info");
            device.settle();
            money += coins[i];
            assertEquals(money, menu.getMoney());
            assertEquals("+" + coins[i] + " coins", ShadowToast.getTextOfLatestToast());
            assertTrue(lastHit().contains("&ea=Success") && lastHit().contains("&el=Product: " + Config.Purchases[i] + ";info"));
        }
        // The test product logs its own success event but adds no coins, as the final money check
        // shows.
        purchases.onSuccess("android.test.purchased", null);
        assertTrue(lastHit().contains("&ea=Success test purchase") && lastHit().contains("&el=Product: android.test.purchased"));
        // An id that is not in the list is logged as invalid and also adds nothing.
        purchases.onSuccess("buy_1000", "");
        assertTrue(lastHit().contains("&ea=Invalid Product") && lastHit().contains("&el=Product: buy_1000"));
        assertEquals(money, menu.getMoney());
    }
}
