/*
 * Holds one shared ScreenHelper, created when the class loads and returned to every caller.
 */
package com.fenvono.api.screen;

public class Screen {
    private static ScreenHelper ourInstance = new ScreenHelper();

    public static ScreenHelper getInstance() {
        return ourInstance;
    }

}
