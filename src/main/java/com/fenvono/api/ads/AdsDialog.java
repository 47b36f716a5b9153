/*
 * A dialog that shows an ad image at 80 percent of the screen. On creation it reports a "hint" to
 * the server, and it reports taps before opening the Play Store page for the package name held in
 * URL. A dialog without an image dismisses itself at once.
 */
package com.fenvono.api.ads;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.fenvono.api.R;
import com.fenvono.api.curl.HTTPHelper;

class AdsDialog extends Dialog {

    private HTTPHelper HTTP;
    private Ads ADS;
    private Bitmap img;
    private String URL,adID;

    public AdsDialog(Ads ads,Bitmap img,String URL,String adID) {
        super(ads.getContext());
        ADS=ads;
        this.img=img;
        this.URL=URL;
        this.adID=adID;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        HTTP=new HTTPHelper(getContext());
        // Without an image the dialog closes in onCreate, so an image-less dialog never shows
        // content.
        if (img!=null){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            setContentView(R.layout.adlayout);
            ImageView adView=(ImageView)findViewById(R.id.adView);
            ImageButton close=(ImageButton)findViewById(R.id.cancel);
            ImageButton accept=(ImageButton)findViewById(R.id.accept);
            adView.setImageBitmap(img);
            android.view.View.OnClickListener lst=new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String action="click";
                    // Tapping the image reports "click" and the accept button reports "accept";
                    // both open the store page.
                    if (v.getId()== R.id.accept) action="accept";
                    // The report is sent without a result listener.
                    HTTP.helperFunc(null,HTTP.getL(1),"adID="+adID+"&action="+action,HTTP.getU(1));
                    try{
                        // Tries the market: scheme first and falls back to the web store page when
                        // no app handles it.
                        ADS.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + URL)));
                    }catch(ActivityNotFoundException e){
                        ADS.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="+URL)));
                    }
                }
            };
            adView.setOnClickListener(lst);
            accept.setOnClickListener(lst);
            close.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAD();
                }
            });
            // The impression is reported once per dialog instance, since Ads creates a new dialog
            // for each display.
            HTTP.helperFunc(null,HTTP.getL(1),"adID="+adID+"&action=hint",HTTP.getU(1));
            DisplayMetrics metrics = new DisplayMetrics();
            getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int SCREEN_WIDTH=metrics.widthPixels;
            int SCREEN_HEIGHT=metrics.heightPixels;
            FrameLayout Main=(FrameLayout)findViewById(R.id.main);
            ViewGroup.LayoutParams params = Main.getLayoutParams();
            // For example, a 1080x1920 screen gives an 864x1536 frame.
            params.width=(int)(SCREEN_WIDTH*0.8);
            params.height=(int)(SCREEN_HEIGHT*0.8);
            Main.setLayoutParams(params);
        }else closeAD();
    }
    @Override
    public void show() {
        super.show();
    }
    /**
     * Used by the close button and by Ads when the device is rotated.
     */
    public void closeAD(){
        this.dismiss();
    }
}
