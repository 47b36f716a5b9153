/*
 * Measures the usable display size of an activity once and caches it. calculate reads the display
 * metrics and subtracts the status bar height unless the window has the fullscreen flag. It marks
 * the result as calculated only when both sides are positive, and later calls are skipped unless
 * forced. forceCalculate reruns the measurement on the last activity, which is held weakly so it
 * is not kept alive.
 */
package com.fenvono.api.screen;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public class ScreenHelper {

    private int WIDTH = 0, HEIGHT = 0;
    private DisplayMetrics metrics;
    private boolean calculated = false;
    private WeakReference<Activity> activity;

    public void calculate(Activity activity) {
        calculate(activity, false);
    }

    public void calculate(Activity activity, boolean force) {
        if (!calculated || force) {
            if (activity != null) {
                this.activity = new WeakReference<>(activity);
                metrics = activity.getResources().getDisplayMetrics();
                WIDTH = metrics.widthPixels;
                HEIGHT = metrics.heightPixels;
                boolean fullscreen = (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
                if (!fullscreen) {
                    HEIGHT -= getStatusBarHeight(activity);
                }
                // A zero or negative size leaves calculated false, so the next plain calculate
                // call measures again.
                if (WIDTH > 0 && HEIGHT > 0) {
                    calculated = true;
                }
            }
        }
    }

    public void forceCalculate() {
        if (activity != null && activity.get() != null) {
            calculate(activity.get(), true);
        }
    }

    public float getDensity() {
        float toReturn = 0f;
        // Returns 0 until a calculation has succeeded.
        if (calculated) {
            toReturn = metrics.density;
        }
        return toReturn;
    }

    public float dpToPx(int dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    private int getStatusBarHeight(Activity activity) {
        int result = 0;
        // Looks up the system dimension by name; an id of 0 means it was not found, which gives a
        // height of 0.
        int resourceId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = activity.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public int getWIDTH() {
        return WIDTH;
    }

    public int getHEIGHT() {
        return HEIGHT;
    }
}
