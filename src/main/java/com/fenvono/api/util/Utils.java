package com.fenvono.api.util;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Random;

public class Utils {
    private static final Random RANDOM = new Random();

    private Utils() {
    }

    // alpha 0 hides the view, 1 shows it
    public static void setAlpha(View view, float alpha) {
        view.setAlpha(alpha);
    }

    // join items with ", " (for sql "in (...)" and saving)
    public static String getWhere(String[] items) {
        if (items == null || items.length == 0)
            return "";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.length; i++) {
            if (i > 0)
                sb.append(", ");
            sb.append(items[i]);
        }
        return sb.toString();
    }

    // {x, y} of v relative to root, kept within the screen
    public static int[] getCoords(View root, View v, int screenWidth, int screenHeight) {
        int[] rootPos = new int[2];
        int[] viewPos = new int[2];
        root.getLocationOnScreen(rootPos);
        v.getLocationOnScreen(viewPos);
        int x = viewPos[0] - rootPos[0];
        int y = viewPos[1] - rootPos[1];
        if (screenWidth > 0)
            x = Math.max(0, Math.min(x, screenWidth));
        if (screenHeight > 0)
            y = Math.max(0, Math.min(y, screenHeight));
        return new int[]{x, y};
    }

    // device language is Russian
    public static boolean isRus() {
        return "ru".equalsIgnoreCase(Locale.getDefault().getLanguage());
    }

    // random number in [min, max]
    public static int randInt(int min, int max) {
        return min + RANDOM.nextInt(max - min + 1);
    }

    public static String percentEncode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    // value as String whatever its type, defaultValue when absent or null
    public static String getStringFromBundle(Bundle bundle, String key, String defaultValue) {
        Object value = bundle.get(key);
        return value == null ? defaultValue : String.valueOf(value);
    }

    // log each key and value
    public static void dumpIntent(Bundle bundle, String tag) {
        for (String key : bundle.keySet()) {
            Log.d(tag, key + " = " + bundle.get(key));
        }
    }
}
