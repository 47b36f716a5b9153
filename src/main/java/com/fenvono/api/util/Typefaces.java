package com.fenvono.api.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class Typefaces {
    // loaded fonts by asset path
    private static final Hashtable<String, Typeface> cache = new Hashtable<>();

    private Typefaces() {
    }

    /**
     * Get font from assets (throws RuntimeException when it can't be loaded)
     */
    public static Typeface get(Context c, String assetPath) {
        if (assetPath == null)
            throw new RuntimeException("Typefaces: asset path is null");
        synchronized (cache) {
            Typeface tf = cache.get(assetPath);
            if (tf == null) {
                try {
                    tf = Typeface.createFromAsset(c.getAssets(), assetPath);
                } catch (Exception e) {
                    throw new RuntimeException("Typefaces: could not get typeface '" + assetPath + "'", e);
                }
                if (tf == null)
                    throw new RuntimeException("Typefaces: could not get typeface '" + assetPath + "'");
                cache.put(assetPath, tf);
            }
            return tf;
        }
    }
}
