/*
 * A Button that sizes itself as a percentage of the screen and can set a custom font from XML
 * attributes. init reads the percent_* attributes and customFont, then calculateSize starts a
 * worker thread. That thread waits until Screen reports positive width and height and the view has
 * layout params, then posts the size arithmetic to the main thread. The volatile calculated flag
 * ends the worker, and onConfigurationChanged clears it so sizing runs again for the new
 * configuration.
 */
package com.fenvono.api.view;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvono.api.R;
import com.fenvono.api.screen.Screen;
import com.fenvono.api.util.Typefaces;

public class UiButton extends Button {
    private Thread sizingThread;
    /**
     * Written by the worker and by the main thread, hence volatile; true ends the polling loop.
     */
    private volatile boolean calculated = false;
    private float customWidth, customHeight, customMinWidth, customMinHeight, customMaxWidth, customMaxHeight;
    private AttributeSet attrs;

    /**
     * Without attributes init never runs, so no percentage sizing or custom font applies.
     */
    public UiButton(Context context) {
        super(context);
    }

    public UiButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.attrs = attrs;
        init();
    }

    public UiButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.attrs = attrs;
        init();
    }

    private void init() {
        if (attrs != null) {
            TypedArray a = getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.UiView, 0, 0);

            try {
                // 0 means unset; -1 on one side means copy the other side, giving a square.
                customHeight = a.getFloat(R.styleable.UiView_percent_height, 0f);
                customWidth = a.getFloat(R.styleable.UiView_percent_width, 0f);
                customMinHeight = a.getFloat(R.styleable.UiView_percent_min_height, 0f);
                customMinWidth = a.getFloat(R.styleable.UiView_percent_min_width, 0f);
                customMaxHeight = a.getFloat(R.styleable.UiView_percent_max_height, 0f);
                customMaxWidth = a.getFloat(R.styleable.UiView_percent_max_width, 0f);
                String customFont = a.getString(R.styleable.UiView_customFont);
                // If Typefaces.get throws, setCustomFont returns false and the current typeface
                // stays.
                setCustomFont(getContext(), customFont);
            } finally {
                a.recycle();
            }
            calculateSize();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Screen.getInstance().forceCalculate();
        // Cleared before restarting, or the new worker's loop would end at once and keep the old
        // size.
        calculated = false;
        calculateSize();
    }

    private void calculateSize() {
        // Any nonzero value, -1 included, starts a worker; with all six at 0 the XML size is kept.
        if (customHeight != 0f || customWidth != 0f || customMinHeight != 0f || customMinWidth != 0f || customMaxHeight != 0f || customMaxWidth != 0f) {
            sizingThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!calculated) {
                        // Loops without sleeping until Screen has dimensions and layout params
                        // have been set on the view.
                        if (Screen.getInstance().getWIDTH() <= 0 || Screen.getInstance().getHEIGHT() <= 0) {
                            continue;
                        }
                        ViewGroup.LayoutParams params = getLayoutParams();
                        if (params == null) continue;
                        // the view is touched only on the main thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                // Order matters: exact percent, then min, then max, then the
                                // square copy. For example, width 1080 with percent_width 50 gives
                                // 540, percent_max_width 40 then cuts it to 432, and with
                                // percent_height -1 the height also becomes 432.
                                if (customWidth > 0f)
                                    params.width = (int) ((float) Screen.getInstance().getWIDTH() * customWidth / 100f);
                                if (customHeight > 0f)
                                    params.height = (int) ((float) Screen.getInstance().getHEIGHT() * customHeight / 100f);
                                if (customMinHeight > 0f && (int) ((float) Screen.getInstance().getHEIGHT() * customMinHeight / 100f) > params.height)
                                    params.height = (int) ((float) Screen.getInstance().getHEIGHT() * customMinHeight / 100f);
                                if (customMinWidth > 0f && (int) ((float) Screen.getInstance().getWIDTH() * customMinWidth / 100f) > params.width)
                                    params.width = (int) ((float) Screen.getInstance().getWIDTH() * customMinWidth / 100f);
                                if (customMaxHeight > 0f && (int) ((float) Screen.getInstance().getHEIGHT() * customMaxHeight / 100f) < params.height)
                                    params.height = (int) ((float) Screen.getInstance().getHEIGHT() * customMaxHeight / 100f);
                                if (customMaxWidth > 0f && (int) ((float) Screen.getInstance().getWIDTH() * customMaxWidth / 100f) < params.width)
                                    params.width = (int) ((float) Screen.getInstance().getWIDTH() * customMaxWidth / 100f);
                                if (customHeight == -1f && customWidth > 0f)
                                    params.height = params.width;
                                if (customWidth == -1f && customHeight > 0f)
                                    params.width = params.height;
                                setLayoutParams(params);
                            }
                        });
                        // Set on the worker right after posting, before the posted sizing has
                        // actually run.
                        calculated = true;
                        if (sizingThread != null) {
                            sizingThread.interrupt();
                        }
                        return;
                    }
                }
            });
            sizingThread.start();
        }
    }

    public boolean setCustomFont(Context ctx, String asset) {
        Typeface tf;
        try {
            tf = Typefaces.get(ctx, asset);
        } catch (Exception e) {
            return false;
        }
        setTypeface(tf);
        return true;
    }
}
