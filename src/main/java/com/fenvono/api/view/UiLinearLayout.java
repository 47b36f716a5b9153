/*
 * A LinearLayout that sizes itself as percentages of the screen size, read from the Screen
 * singleton and set through the UiView styleable attributes. The attribute constructor reads six
 * percent values and starts a sizing pass. A configuration change calls Screen's forceCalculate,
 * clears the calculated flag and starts another pass. Each pass runs on a background thread that
 * waits until the screen sizes are positive and layout params exist, then posts the resize to the
 * main thread. The percent fields and the calculated flag are therefore shared by the UI thread,
 * the sizing thread and the posted task.
 */
package com.fenvono.api.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.fenvono.api.R;
import com.fenvono.api.screen.Screen;

/**
 * Custom view which support percentage sizes
 */
public class UiLinearLayout extends LinearLayout {

    /**
     * Kept only so init can read the styled attributes; it stays null with the one-argument
     * constructor, which then skips percent sizing entirely.
     */
    private AttributeSet attrs;

    /**
     * Percent of screen height, 0 when unset; the special value -1 makes the height copy the final
     * computed width.
     */
    private float customHeight;
    private float customWidth;
    /**
     * Min and max bounds, each a percent of the matching screen dimension; 0 disables a bound.
     */
    private float customMinHeight;
    private float customMinWidth;
    private float customMaxHeight;
    private float customMaxWidth;
    /**
     * Set once a pass has posted its resize, which ends the sizing loop; volatile because the
     * sizing thread reads it while onConfigurationChanged clears it on the UI thread.
     */
    private volatile boolean calculated;

    private Thread sizingThread;

    public UiLinearLayout(Context context) {
        super(context);
    }

    public UiLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.attrs = attrs;
        init();
    }

    /**
     * Reads all six percentages with default 0 and recycles the TypedArray in finally, so it is
     * released even if a read throws; the sizing pass starts only after every field is set,
     * because the background thread reads them.
     */
    private void init() {
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs,
                    R.styleable.UiView, 0, 0);

            try {
                customHeight = a.getFloat(R.styleable.UiView_percent_height, 0);
                customWidth = a.getFloat(R.styleable.UiView_percent_width, 0);
                customMinHeight = a.getFloat(R.styleable.UiView_percent_min_height, 0);
                customMinWidth = a.getFloat(R.styleable.UiView_percent_min_width, 0);
                customMaxHeight = a.getFloat(R.styleable.UiView_percent_max_height, 0);
                customMaxWidth = a.getFloat(R.styleable.UiView_percent_max_width, 0);
            } finally {
                a.recycle();
            }

            calculateSize();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // forceCalculate runs before the flag is cleared, so the new pass reads Screen's sizes
        // after that call; without resetting calculated, the new thread's loop would exit at once.
        Screen.getInstance().forceCalculate();
        calculated = false;
        calculateSize();
    }

    private void calculateSize() {
        // A thread starts only when at least one value is nonzero; -1 counts as nonzero, so a lone
        // -1 still starts a pass even though that pass then changes nothing.
        if (customHeight != 0 || customWidth != 0 || customMinHeight != 0 || customMinWidth != 0 || customMaxHeight != 0 || customMaxWidth != 0) {
            sizingThread = new Thread(new Runnable() {
                public void run() {
                    while (!calculated) {
                        // Retries immediately, without sleeping, until Screen reports a positive
                        // width and height and the view has been given layout params.
                        if (Screen.getInstance().getWIDTH() <= 0 || Screen.getInstance().getHEIGHT() <= 0)
                            continue;

                        ViewGroup.LayoutParams params = getLayoutParams();

                        if (params == null)
                            continue;

                        // the view is touched only on the main thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Example: screen width 1080 and customWidth 50 give 540 px; the
                                // int cast truncates, so 33.3 gives 359.
                                if (customWidth > 0) {
                                    params.width = (int) ((Screen.getInstance().getWIDTH() * customWidth) / 100);
                                }

                                if (customHeight > 0) {
                                    params.height = (int) ((Screen.getInstance().getHEIGHT() * customHeight) / 100);
                                }

                                //MIN
                                if (customMinHeight > 0) {
                                    // A min bound applies even when no height percent is set:
                                    // MATCH_PARENT (-1) and WRAP_CONTENT (-2) are below any
                                    // positive bound, so the height becomes that bound in pixels.
                                    if ((int) ((Screen.getInstance().getHEIGHT() * customMinHeight) / 100) > params.height)
                                        params.height = (int) ((Screen.getInstance().getHEIGHT() * customMinHeight) / 100);
                                }

                                // Example: a width of 540 on a 1080 px screen with min width 60
                                // becomes 648, since 648 > 540.
                                if (customMinWidth > 0) {
                                    if ((int) ((Screen.getInstance().getWIDTH() * customMinWidth) / 100) > params.width)
                                        params.width = (int) ((Screen.getInstance().getWIDTH() * customMinWidth) / 100);
                                }

                                //MAX
                                if (customMaxHeight > 0) {
                                    // Max only shrinks a size already above it, so negative
                                    // special sizes are left alone; because it runs after min, max
                                    // wins when the two conflict.
                                    if ((int) ((Screen.getInstance().getHEIGHT() * customMaxHeight) / 100) < params.height)
                                        params.height = (int) ((Screen.getInstance().getHEIGHT() * customMaxHeight) / 100);
                                }

                                if (customMaxWidth > 0) {
                                    if ((int) ((Screen.getInstance().getWIDTH() * customMaxWidth) / 100) < params.width)
                                        params.width = (int) ((Screen.getInstance().getWIDTH() * customMaxWidth) / 100);
                                }

                                //-1: height follows width
                                if (customHeight == -1 && customWidth > 0) {
                                    // Runs after the bounds, so the copy overrides any min or max
                                    // height; customWidth 50 on a 1080 px wide screen gives a 540
                                    // by 540 square.
                                    params.height = params.width;
                                }

                                //-1: width follows height
                                if (customWidth == -1 && customHeight > 0) {
                                    params.width = params.height;
                                }

                                // Re-applying the params makes the view request a new layout with
                                // the changed size.
                                setLayoutParams(params);
                            }
                        });

                        // The flag is set right after posting, before the posted task has run; the
                        // interrupt targets this same sizing thread, and break ends the pass.
                        calculated = true;
                        if (sizingThread != null)
                            sizingThread.interrupt();
                        break;
                    } //While
                }
            });
            sizingThread.start();
        }
    }
}
