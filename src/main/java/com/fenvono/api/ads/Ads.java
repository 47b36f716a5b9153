/*
 * Controls house ads that pop up over the app. It fetches an ad description from the server,
 * downloads its image and shows it in an AdsDialog. status works as a state machine: 0 idle, 1
 * fetch or download in flight, 2 image ready. show() skips calls according to propusk, caps
 * displays at max_count (0 means no cap), and then fetches, waits or shows. After each display the
 * next ad is prefetched.
 */
package com.fenvono.api.ads;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import com.fenvono.api.DIT;
import com.fenvono.api.DownloadImageTask;
import com.fenvono.api.curl.HTTPHelper;
import com.fenvono.api.curl.HTTPListener;

public class Ads {
    private final Context ctx;
    private int screenW,screenH;
    private int orientation;

    private HTTPHelper HTTP;
    private int count=0,propusk=0,count_propusk=0;
    private Bitmap bmp=null;
    private String[] AD=new String[2];  //AD[0] - ad ID;AD[1] - package name;
    private int max_count=0;
    private AdsDialog Dialog;
    /**
     * Static, so it is shared by every Ads instance, and each constructor resets it.
     */
    private static boolean getShow=false;
    private int status=0;

    public Ads(Context ctx) {
        this.ctx = ctx;
        HTTP=new HTTPHelper(ctx);
        getShow=false;
        DisplayMetrics metrics = ctx.getResources().getDisplayMetrics();
        screenW=metrics.widthPixels;
        screenH=metrics.heightPixels;
        setOrientation();
        getAd();
        // getAd is asynchronous, so this dialog has no image yet. It gives onChangeOrientation a
        // non-null Dialog to query.
        Dialog= new AdsDialog(this,bmp,AD[1],AD[0]);
    }
    public Context getContext(){
        return ctx;
    }
    private void setOrientation(){
        orientation=getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape is sent as ort=1, anything else as 0.
            orientation=1;
        } else orientation=0;
    }
    public void onChangeOrientation(){
        setOrientation();
        // While an ad is visible, the rotation closes it and undoes its count. Setting
        // count_propusk to propusk lets show() pass the skip check and fetch an ad for the new
        // orientation.
        if (Dialog.isShowing()){
            Dialog.closeAD();
            count--;
            status=0;
            count_propusk=propusk;
            show();
        }else{
            status=0;
            getShow=false;
            // Forcing status to 0 lets getAd start a fresh request even if one is already in
            // flight.
            if (max_count==0 || count<max_count) getAd();
        }
    }
    public void getAd(){
        // The status check stops a second request from starting while one is pending.
        if (status!=1){
            status=1;
            bmp=null;
            AD=new String[2];
            HTTP.helperFunc(new HTTPListener() {
                @Override
                public void onSuccess(String result) {
                    if ((result!=null)&& !result.isEmpty()){
                        status=0;
                        // Expects five fields: id, image URL, package name, max count and propusk.
                        // Any other length is ignored with status left at 0. For example,
                        // "a,b,c,5,2" gives max_count 5 and propusk 2. A non-numeric count throws
                        // NumberFormatException.
                        String []adArray = result.split(",");
                        if (adArray.length==5){
                            AD[0]=adArray[0];
                            AD[1]=adArray[2];
                            setMaxCount(Integer.parseInt(adArray[3]));
                            // Seeded only while propusk is 0. With propusk 2, the first show()
                            // sees 2<2 fail, resets to 0 and displays.
                            if (propusk==0) count_propusk=Integer.parseInt(adArray[4]);
                            propusk=Integer.parseInt(adArray[4]);
                            // status was reset to 0 just above, so getBitmap's guard passes and
                            // marks the download in flight.
                            getBitmap(adArray[1],new DIT(){
                                @Override
                                public void getBitmap(Bitmap result) {
                                    // A null image leaves status at 0 and bmp null. A real image
                                    // sets status 2 and displays if a show was requested.
                                    status=0;
                                    if (result!=null){
                                        bmp=result;
                                        status=2;
                                        if (getShow) showAd();
                                    }
                                }
                            });
                        }

                    } else status=0;
                }
                @Override
                public void onError(String value) {
                    status=0;
                }

                @Override
                public void onInetConnectionFailed() {
                    status=0;
                }
            },HTTP.getL(1),"action=getAdID&ort="+orientation+"&sw="+screenW+"&sh="+screenH ,HTTP.getU(1),false,false);
        }
    }
    public void setMaxCount(int val){
        max_count=val;
    }
    /**
     * With propusk 2: call one displays, calls two and three are skipped, call four displays.
     */
    public void show(){
        if (propusk!=0){
            if (count_propusk<propusk){
                count_propusk++;
                return;
            }else  count_propusk=0;
        }
        if (max_count==0 || count<max_count){
            // At 0 it fetches and then displays. At 1 it displays once the download finishes. At 2
            // it displays now.
            if (status==0){
                getShow=true;
                getAd();
            }else if (status==1){
                getShow=true;
            }else if (status==2){
                showAd();
            }
        }
    }
    private void getBitmap(String imgurl,DIT listener){
        if (status!=1){
            status=1;
            DownloadImageTask dit=new DownloadImageTask(listener);
            dit.execute(imgurl);
        }
    }
    /**
     * A new dialog is built for each display. With max_count 3, after the third display count is
     * 3, so nothing is prefetched and later show() calls do nothing.
     */
    private void showAd(){
        Dialog= new AdsDialog(this,bmp,AD[1],AD[0]);
        Dialog.show();
        count++;
        getShow=false;
        if (max_count==0 || count<max_count) getAd();
    }
}
