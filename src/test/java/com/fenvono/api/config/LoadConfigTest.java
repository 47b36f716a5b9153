package com.fenvono.api.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvono.api.curl.HTTPHelper;
import com.fenvono.api.json.JSON;
import com.fenvono.footballers.AppTest;
import com.fenvono.server.GameServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

public class LoadConfigTest extends AppTest {
    private final StringBuilder heard = new StringBuilder();

    private void load(LoadConfig config) throws InterruptedException {
        config.load(new HTTPHelper(RuntimeEnvironment.getApplication()), new LoadConfig.OnSuccessListener() {
            public void onSuccess() { heard.append("success "); }
            public void alreadyLoaded() { heard.append("already "); }
            public void onError() { heard.append("error "); }
            public void onInternetConnectionFailed() { heard.append("offline "); }
        });
        // the answer comes back on a thread of its own
        int before = heard.length();
        for (int i = 0; i < 200 && heard.length() == before; i++) {
            Thread.sleep(10);
            device.settle();
        }
    }

    /** The game's server, now answering with this config. */
    private void serve(String properties) throws Exception {
        server.stop();
        File data = File.createTempFile("config", ".properties");
        Files.write(data.toPath(), properties.getBytes("UTF-8"));
        server = new GameServer(data);
        System.setProperty("footballers.server", server.url());
    }

    @Test
    public void readsBoolIntAndStringValuesOnceAndSkipsABadInt() throws Exception {
        serve("BOOL.On=true\nBOOL.Off=false\nINT.Coins=30\nINT.Bad=x\n"
                + "STRING.Text=Rate the game\nSTRING.Image={server}img/a.png\n");
        LoadConfig config = (LoadConfig) new LoadConfig().putInt("Bad", 7).putBoolean("Off", true);
        load(config);
        assertTrue(config.getBoolean("On"));
        assertFalse(config.getBoolean("Off"));
        assertEquals(30, config.getInt("Coins"));
        assertEquals(7, config.getInt("Bad"));
        assertEquals("Rate the game", config.getString("Text"));
        assertEquals(server.url() + "img/a.png", config.getString("Image"));
        load(config);
        assertEquals("success already ", heard.toString());
        assertEquals(1, server.requests("config").size());
    }

    @Test
    public void anEmptyValueIsReadAsEmpty() throws Exception {
        serve("STRING.Text=\n");
        LoadConfig config = (LoadConfig) new LoadConfig().putString("Text", "Rate the game");
        load(config);
        assertEquals("success ", heard.toString());
        assertEquals("", config.getString("Text"));
    }

    @Test
    public void jsonGivesTheObjectAskedForAndZeroForANumberThatIsNotWhole() {
        JSON json = new JSON("{\"response\":{\"n\":\"1\"},\"level\":{\"n\":\"5\"},\"half\":\"1.5\",\"word\":\"x\"}");
        assertEquals(5, json.getJsonObject("level").getInt("n"));
        assertEquals(0, json.getInt("half"));
        assertEquals(0, json.getLong("word"));
    }

    @Test
    public void aFailedLoadIsTriedAgain() throws Exception {
        server.stop();
        LoadConfig config = new LoadConfig();
        load(config);
        assertEquals("error ", heard.toString());
        load(config);
        assertEquals("error error ", heard.toString());
    }
}
