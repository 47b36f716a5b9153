package com.fenvono.footballers;

import com.fenvono.api.config.LoadConfig;
import com.fenvono.footballers.global.Config;
import com.fenvono.footballers.global.GameActivity;
import com.fenvono.server.GameServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

/** Base of the app's tests: the game's server stand-in on this machine and a device to run the app on. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected GameServer server;
    protected Device device;

    @Before
    public void startServer() throws Exception {
        // A new server per test, so each test sees only its own requests and its own game data.
        server = new GameServer(GameServer.DATA);
        // Set before the device launches anything, so the app opened later in this test gets this
        // test's URL.
        System.setProperty("footballers.server", server.url());
        device = new Device();
        // statics live for the app's process: each test's app starts as a new process would
        Field loaded = LoadConfig.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        // Cleared so the first load in a test fetches the config again instead of reporting it
        // already loaded.
        loaded.set(Config.getConfig(), false);
        Field visits = GameActivity.class.getDeclaredField("visitCount");
        visits.setAccessible(true);
        // ServerTest expects a visits count of 1 after one launch, which holds only from zero.
        visits.set(null, 0);
    }

    @After
    public void stopServer() {
        // Stopped after each test so the next one starts its own server.
        server.stop();
    }
}
