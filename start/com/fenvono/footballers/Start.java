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

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Starts the game: the game's server stand-in on this machine, then the app as the launcher
 * starts it, with Robolectric as the Android device. Each argument is a step: the id name of a
 * view to tap on the screen in front (a dialog's too, e.g. button1), a letter button's number,
 * "back", "done" (the outside app in front did what it was asked), "push:key=value,..." (a push
 * message from Google's push service) or "notification" (tap the newest one). Then it reads more
 * steps from its standard input, a line at a time, until the input ends. After the start and
 * after each step (and a player's look at the screen) it prints the screen and writes its PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
    private static final File SCREENS = new File("target/screens");

    public static void main(String[] args) {
        // JUnitCore runs the test class without arguments, so the steps are passed through a
        // system property.
        System.setProperty("steps", String.join(" ", args));
        Result result = new JUnitCore().run(Start.class);
        for (Failure f : result.getFailures()) System.out.println(f.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        GameServer server = new GameServer(GameServer.DATA);
        // Set before the device and the app are started below.
        System.setProperty("footballers.server", server.url());
        System.out.println("game server stand-in: " + server.url());
        Device device = new Device();
        device.open(device.launcher());
        assertNotNull("the app started no screen", device.front());
        show(device, server, "splash");
        device.splashDone();
        show(device, server, "menu");
        steps(device, server, System.getProperty("steps", ""));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        // Each line is run as a list of steps, until the input ends.
        for (String line; (line = in.readLine()) != null; ) steps(device, server, line);
        server.stop();
    }

    private static void steps(Device device, GameServer server, String line) throws Exception {
        // Trimming keeps a leading space from giving an empty first step; a blank line gives one
        // empty step, which is skipped.
        for (String step : line.trim().split("\\s+")) {
            if (step.isEmpty()) continue;
            // back and push always count as done; the other steps report whether anything on
            // screen took them.
            boolean done = true;
            if (step.equals("back")) {
                device.back();
            } else if (step.equals("done")) {
                done = device.done();
            } else if (step.equals("notification")) {
                done = device.tapNotification();
            } else if (step.startsWith("push:")) {
                push(device, step.substring("push:".length()));
            } else {
                done = device.tap(step);
            }
            if (done) {
                // Two seconds of the app's clock pass before the screen is shown.
                device.waitFor(LOOK);
                show(device, server, step);
            } else {
                System.out.println("\n> " + step + ": nothing to do so on this screen");
            }
        }
    }

    /**
     * Google's push service: delivers a message with these keys, for this app, to its listener
     * service. As the game's server does, each message carries its push id and salt (PID, SALT),
     * against which the app reports it received, opened or deleted; the keys may give their own.
     */
    private static void push(Device device, String keys) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // PID counts up from 1 for each message in this run; SALT is random hex.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("package", app.getPackageName()).putExtra("PID", String.valueOf(++pushes))
                .putExtra("SALT", Long.toHexString(new Random().nextLong()));
        for (String pair : keys.split(",")) {
            String[] kv = pair.split("=", 2);
            // A later key replaces an earlier one, so the keys can override PID or SALT. A key
            // with no "=" gets an empty value.
            message.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
        }
        ResolveInfo listener = app.getPackageManager().resolveService(message, 0);
        // Created and started as the system would for a delivered message: flags 0, start id 1.
        Robolectric.buildService(Class.forName(listener.serviceInfo.name).asSubclass(Service.class), message).create().startCommand(0, 1);
        device.settle();
    }

    /** A player's look at the screen after a step, by which the app's timed work is over. */
    private static final Duration LOOK = Duration.ofSeconds(2);
    /**
     * seen and heard keep their place across calls, so each outside intent and each server request
     * is printed only once.
     */
    private static int n, seen, pushes;
    private static final Map<String, Integer> heard = new HashMap<>();

    private static void show(Device device, GameServer server, String step) throws Exception {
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
        // Numbered in order, with every character other than a word character, dot or dash
        // replaced: "push:a=b" as the sixth picture gives 05-push_a_b.png.
        File png = device.picture(new File(SCREENS, String.format("%02d-%s.png", n++, step.replaceAll("[^\\w.-]", "_"))));
        System.out.println("picture: " + png.getAbsolutePath());
    }
}
