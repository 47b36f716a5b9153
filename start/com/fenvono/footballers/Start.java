package com.fenvono.footballers;

import static org.junit.Assert.assertNotNull;

import com.fenvono.server.GameServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the game: the game's server stand-in on this machine, then the app as the launcher
 * starts it, with Robolectric as the Android device. Each argument is a step: the id name of a
 * view to tap on the screen in front (a dialog's too, e.g. button1), a letter button's number,
 * or "back". After the start and after each step it prints the screen and writes its PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final File SCREENS = new File("target/screens");

    public static void main(String[] args) {
        System.setProperty("steps", String.join(" ", args));
        Result result = new JUnitCore().run(Start.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer(GameServer.DATA);
        System.setProperty("footballers.server", server.url());
        System.out.println("game server stand-in: " + server.url());
        Device device = new Device();
        int n = 0;
        device.open(device.launcher());
        assertNotNull("the app started no screen", device.front());
        show(device, server, n++, "splash");
        device.splashDone();
        show(device, server, n++, "menu");
        for (String step : System.getProperty("steps", "").trim().split("\\s+")) {
            if (step.isEmpty()) continue;
            if (step.equals("back")) {
                device.back();
            } else if (!device.tap(step)) {
                System.out.println("\n> " + step + ": no such view to tap on this screen");
                continue;
            }
            show(device, server, n++, step);
        }
        server.stop();
    }

    private static int seen;
    private static final Map<String, Integer> heard = new HashMap<>();

    private static void show(Device device, GameServer server, int n, String step) throws Exception {
        System.out.println("\n> " + step);
        if (device.front() == null) {
            System.out.println("the app has closed");
            return;
        }
        for (String line : device.texts()) System.out.println(line);
        List<Intent> outside = device.outside();
        for (; seen < outside.size(); seen++) System.out.println("opened outside the app: " + outside.get(seen));
        for (String link : new String[] {"stats", "config", "share", "bonus", "ads", "push", "upload"}) {
            List<Map<String, String>> got = server.requests(link);
            for (int i = heard.getOrDefault(link, 0); i < got.size(); i++) System.out.println("server got on " + link + ": " + got.get(i));
            heard.put(link, got.size());
        }
        File png = device.picture(new File(SCREENS, String.format("%02d-%s.png", n, step)));
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
