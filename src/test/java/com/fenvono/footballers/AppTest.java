package com.fenvono.footballers;

import com.fenvono.api.config.LoadConfig;
import com.fenvono.footballers.global.Config;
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
        server = new GameServer(GameServer.DATA);
        System.setProperty("footballers.server", server.url());
        device = new Device();
        // the remote config is kept in a static for the app's life: each test's app loads it afresh
        Field loaded = LoadConfig.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        loaded.set(Config.getConfig(), false);
    }

    @After
    public void stopServer() {
        server.stop();
    }
}
