// Stand-in for the game's server (ApiHelper's links), run on this machine: a small HTTP server
// that answers each link from the request it gets and from data.properties beside it, and records
// what it is sent so that a test or the start can read it back.
package com.fenvono.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.imageio.ImageIO;

public class GameServer {
    public static final File DATA = new File("stubs/com/fenvono/server/data.properties");
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private final Properties data = new Properties();
    private final HttpServer http;
    private final Map<String, List<Map<String, String>>> records = new HashMap<>();
    private final Map<String, Long> nextBonus = new HashMap<>();
    private final List<byte[]> uploads = new ArrayList<>();

    public GameServer(File dataFile) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data.load(in);
        }
        System.setProperty("java.awt.headless", "true");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The address every ApiHelper link is built on. */
    public String url() {
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** What was sent to a link ("stats", "ads", "push", "bonus", "share", "config", "upload"), oldest first. */
    public synchronized List<Map<String, String>> requests(String link) {
        return new ArrayList<>(records.getOrDefault(link, new ArrayList<>()));
    }

    private void handle(HttpExchange ex) throws IOException {
        String link = ex.getRequestURI().getPath().substring(1);
        String query = ex.getRequestURI().getRawQuery();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = parse(query == null ? body : query + "&" + body);
        byte[] answer;
        String type = "text/plain; charset=utf-8";
        synchronized (this) {
            if (link.startsWith("img/")) {
                answer = plainPng(link);
                type = "image/png";
            } else if (link.startsWith("uploads/")) {
                answer = uploads.get(Integer.parseInt(link.replaceAll("\\D", "")));
                type = "image/png";
            } else {
                records.computeIfAbsent(link, k -> new ArrayList<>()).add(params);
                String text = answer(link, params);
                if (text == null) {
                    ex.sendResponseHeaders(404, -1);
                    ex.close();
                    return;
                }
                answer = text.getBytes(StandardCharsets.UTF_8);
            }
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, answer.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(answer);
        }
    }

    private String answer(String link, Map<String, String> params) {
        switch (link) {
            case "config":
                return "{\"BOOL\":\"" + config("BOOL.") + "\",\"INT\":\"" + config("INT.")
                        + "\",\"STRING\":\"" + config("STRING.") + "\"}";
            case "share":
                return "{\"FB\":\"" + value("share.FB") + "\",\"VK\":\"" + value("share.VK")
                        + "\",\"TW\":\"" + value("share.TW") + "\",\"GP\":\"" + value("share.GP") + "\"}";
            case "bonus":
                long now = System.currentTimeMillis();
                Long next = nextBonus.get(params.get("deviceID"));
                if (next != null && next > now) {
                    return String.valueOf((next - now + 999) / 1000);
                }
                nextBonus.put(params.get("deviceID"), now + DAY);
                return "TRUE";
            case "ads":
                return "getAdID".equals(params.get("action")) ? value("ad") : "OK";
            case "upload":
                uploads.add(Base64.getDecoder().decode(params.getOrDefault("media", "")));
                return url() + "uploads/" + (uploads.size() - 1) + ".png";
            case "stats":
            case "push":
                return "OK";
            default:
                return null;
        }
    }

    /** The data's keys under one prefix as "key|value||key|value". */
    private String config(String prefix) {
        StringBuilder sb = new StringBuilder();
        for (String key : data.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                if (sb.length() > 0) sb.append("||");
                sb.append(key.substring(prefix.length())).append('|').append(value(key));
            }
        }
        return sb.toString();
    }

    private String value(String key) {
        return data.getProperty(key, "").replace("{server}", url()).replace("\"", "\\\"");
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return map;
    }

    /** A plain square in a colour worked out from its name, so that images of other names tell apart. */
    private static byte[] plainPng(String name) throws IOException {
        Color colour = Color.getHSBColor(Math.floorMod(name.hashCode(), 360) / 360f, 0.6f, 0.9f);
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 96; x++) {
            for (int y = 0; y < 96; y++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
