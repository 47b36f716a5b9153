package com.fenvono.api.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Scales sizes taken from a 480x800 px design at density 1.5 to the current screen.
 */
public class S {
    // константы для расчета размеров View исходя из их размеров в дизайне
    private final int ORIGINAL_VIEW_WIDTH = 480; // ширина окна из дизайна
    private final int ORIGINAL_VIEW_HEIGHT = 800; // высота окна из дизайна
    private final float ORIGINAL_DENSITY = 1.5f; // коэффициент плотности
    /**
     * 320x533 is the design size in dp (480/1.5, 800/1.5). The diagonal is round(sqrt(320² +
     * 533²)) = 622.
     */
    private final int ORIGINAL_VIEW_DIAGONAL = calcDiagonal(320, 533);

    private int mWidth;
    private int mHeight;
    private float mDensity;
    private int mDiagonal;

    public S(Context ctx){
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        mDensity = dm.density;
        mWidth   = dm.widthPixels;
        mHeight  = dm.heightPixels;
        // Measured in dp like ORIGINAL_VIEW_DIAGONAL, so dScale compares like with like.
        mDiagonal = calcDiagonal((int)(mWidth / mDensity), (int)(mHeight / mDensity));
    }

    //коэффициент изменения размера для ширины
    public int hScale(int res) {
        // On a screen 1080 px wide, hScale(100) = round(1080*100/480) = 225.
        return Math.round(mWidth * res / (float)ORIGINAL_VIEW_WIDTH);
    }

    // высота
    public int vScale(int res) {
        return Math.round(mHeight * res / (float)ORIGINAL_VIEW_HEIGHT);
    }

    public int dScale(int res) {
        return Math.round(mDiagonal * res / (float)ORIGINAL_VIEW_DIAGONAL);
    }

    // перевод dp в px
    public int pxFromDp(int res) {
        return Math.round(res * mDensity);
    }

    // диагональ экрана

    private int calcDiagonal(int w, int h) {
        return (int)Math.round(Math.sqrt(w * w + h * h));
    }

    public int getScreenHeight() {
        return mHeight;
    }

    public int getScreenWidth() {
        return mWidth;
    }

    public float getScreenDensity() {
        return mDensity;
    }

}
