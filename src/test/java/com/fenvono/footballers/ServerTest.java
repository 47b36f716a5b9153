/*
 * Checks the remote config load and the stats reports against the test server, which counts the
 * requests it got by kind. The listener records each callback as a word in heard, so a test can
 * assert which outcome a load reported and how often.
 */
package com.fenvono.footballers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvono.api.config.LoadConfig;
import com.fenvono.api.curl.HTTPHelper;
import com.fenvono.footballers.global.Config;

import org.junit.Test;

import java.util.List;
import java.util.Map;

/** The jobs that talk to the game's server on every start: the remote config and the stats. */
public class ServerTest extends AppTest {
    private final StringBuilder heard = new StringBuilder();
    private final LoadConfig.OnSuccessListener listener = new LoadConfig.OnSuccessListener() {
        public void onSuccess() { heard.append("success "); }
        public void alreadyLoaded() { heard.append("already "); }
        public void onError() { heard.append("error "); }
        public void onInternetConnectionFailed() { heard.append("offline "); }
    };

    @Test
    public void startLoadsTheServersConfigOnce() {
        device.launch();
        // One launch sends exactly one config request, and the values it brought are read back
        // from the shared Config.
        assertEquals(1, server.requests("config").size());
        assertEquals(30, Config.getConfig().getInt("FbMoneyBonus"));
        assertTrue(Config.getConfig().getBoolean("MENU_AD"));
        assertEquals("com.example.quiz", Config.getConfig().getString("MENU_AD_URL"));
        assertEquals("YOUR_ADMOB_BOTTOM_UNIT_ID", Config.getConfig().getString("AdMob_Bottom"));
        // Loading again after a success calls alreadyLoaded and nothing else.
        Config.load(device.front(), listener);
        assertEquals("already ", heard.toString());
    }

    @Test
    public void aServerErrorLeavesTheDefaults() {
        device.launch();
        server.stop();
        // A fresh LoadConfig holding a default of 3 for InterstitialAD, loaded after the server
        // was stopped so the request fails.
        LoadConfig config = (LoadConfig) new LoadConfig().putInt("InterstitialAD", 3);
        config.load(new HTTPHelper(device.front()), listener);
        device.settle();
        assertEquals("error ", heard.toString());
        // The failed load reports only error, keeps the default 3, and a key never set reads as 0.
        assertEquals(3, config.getInt("InterstitialAD"));
        assertEquals(0, config.getInt("FbMoneyBonus"));
    }

    @Test
    public void aResumedAndPausedScreenReportsLevelMoneyAndVisits() {
        device.launch();
        int resumed = server.requests("stats").size();
        assertTrue(resumed > 0);
        device.tap("cancel");
        device.tap("start");
        List<Map<String, String>> stats = server.requests("stats");
        // Going from the Menu to the level adds at least two stats reports to those sent at
        // launch.
        assertTrue(stats.size() >= resumed + 2);
        Map<String, String> last = stats.get(stats.size() - 1);
        // The latest report carries level 1, the starting 200 coins and one visit.
        assertEquals("1", last.get("level"));
        assertEquals("200", last.get("money"));
        assertEquals("1", last.get("visits"));
    }
}
