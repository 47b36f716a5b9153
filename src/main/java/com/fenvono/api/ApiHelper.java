package com.fenvono.api;

import android.os.Build;

public class ApiHelper {
    private static final String SERVER_PROPERTY = "footballers.server";
    private static final String DEFAULT_SERVER = "https://api.example/footballers/";

    private String base;

    public ApiHelper() {
        base = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        if (base == null || base.isEmpty())
            base = DEFAULT_SERVER;
        if (!base.endsWith("/"))
            base = base + "/";
    }

    /**
     * Get server link by number
     *
     * @param n - 0 stats, 1 ads, 2 push, 3 bonus, 6 share, 7 config, 8 upload
     */
    public String getLink(int n) {
        switch (n) {
            case 1:
                return base + "ads";
            case 2:
                return base + "push";
            case 3:
                return base + "bonus";
            case 6:
                return base + "share";
            case 7:
                return base + "config";
            case 8:
                return base + "upload";
            default:
                return base + "stats";
        }
    }

    /**
     * Get user agent for link number n
     */
    public String getUa(int n) {
        return "Footballers/1.0 (Android " + Build.VERSION.RELEASE + ")";
    }
}
