/*
 * Main menu activity that shows the current level and coin count, opens the settings and coins
 * dialogs inside an in-layout container, starts LevelActivity, and shows a bottom AdMob banner
 * plus two promo icons set in Config. onCreate builds the views and the spoiler header. For a
 * daily-bonus launch it sends a request and then clicks the coins button, and it schedules a
 * repeating hint animation on HANDLER that onDestroy cancels. onRefreshScreen redraws the level,
 * coins, end-of-game state and promo icons. The setAnim/isAnimRunning flag, set by the dialog
 * animations, blocks dialog toggling, game start and back-key closing while an animation plays.
 */
package com.fenvono.footballers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvono.api.DIT;
import com.fenvono.api.DownloadImageTask;
import com.fenvono.api.ads.AdMobView;
import com.fenvono.api.ads.Ads;
import com.fenvono.api.view.TintableImageView;
import com.fenvono.footballers.dialogs.GameDialog;
import com.fenvono.footballers.dialogs.MoneyDialog;
import com.fenvono.footballers.dialogs.SettingsDialog;
import com.fenvono.footballers.global.Config;
import com.fenvono.footballers.global.GameActivity;
import com.fenvono.footballers.util.GameAnimation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class Menu extends GameActivity {

    private Button Start;
    private TextView Level;
    private Button Money;
    private LinearLayout EndGame;
    private FrameLayout EndGameV;
    /**
     * Container that holds one GameDialog at a time; whether it is shown decides if dialogClick
     * opens or closes.
     */
    private FrameLayout Dialog;
    private AdMobView AdBottom;
    /**
     * The dialog currently in the container, set back to null when the close animation ends.
     */
    private GameDialog dg;
    /**
     * Drives the repeating 8 s promo-icon hint; onDestroy removes its callbacks.
     */
    private Handler HANDLER;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHWenable();

        setContentView(R.layout.menu);

        // The banner object is built even when ads are off, because onResume, onPause, closeDialog
        // and onRefreshScreen call resume or pause on it regardless.
        AdBottom = new AdMobView(getSharedPrefs(), (FrameLayout) findViewById(R.id.adView)).setAdUnitId(Config.getConfig().getString("AdMob_Bottom"));

        if (isAdsActive()) {
            AdBottom.loadAndShow();

            Ads adsAPI = new Ads(this);
            adsAPI.show();
        }

        Start = (Button) findViewById(R.id.start);
        EndGameV = (FrameLayout) findViewById(R.id.endGameV);
        EndGame = (LinearLayout) findViewById(R.id.endGame);
        Dialog = (FrameLayout) findViewById(R.id.dialog);
        // Hidden at start so the first dialogClick takes the open branch.
        Dialog.setVisibility(View.GONE);

        // Must run before the daily-bonus click below, because it assigns the Money and Level
        // views.
        createSpoiler();

        final Intent intent = getIntent();

        Boolean DailyBonus = intent.getBooleanExtra("ShowDailyBonus", false);

        if (DailyBonus) {
            int PID = intent.getIntExtra("PID", 0);
            String SALT = intent.getStringExtra("SALT");
            // SALT goes through String.valueOf, so a missing extra is sent as the text "null"; PID
            // defaults to 0.
            getHTTP().helperFunc(null, getHTTP().getL(2), "type=6&pid=" + PID + "&salt=" + encodeParam(String.valueOf(SALT)), getHTTP().getU(2));
            Handler h = new Handler();
            // Clicks the coins button one second after onCreate, which runs whatever click handler
            // the layout gives it.
            h.postDelayed(new Runnable() {
                public void run() {
                    Money.performClick();
                }
            }, 1000);
        }

        HANDLER = new Handler();
        // Every 8 s this scales the first promo icon, then the second when the first animation
        // ends, and re-posts itself; the chain stops only when onDestroy clears the handler.
        HANDLER.postDelayed(new Runnable() {
            public void run() {
                GameAnimation.hintScale(findViewById(R.id.menuAd), new GameAnimation.AnimCallback() {
                    @Override
                    public void onEnd() {
                        GameAnimation.hintScale(findViewById(R.id.menuAd1), null, false);
                    }
                }, false);
                HANDLER.postDelayed(this, 8000);
            }
        }, 8000);
    }

    /**
     * URL-encodes a query value as UTF-8, so a salt of a+b becomes a%2Bb; if the encoding is
     * reported unsupported, it returns an empty string.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * Toggles the dialog container. It does nothing while an animation runs, closes the dialog if
     * one is shown, and otherwise opens a dialog chosen by the clicked view's id. The dialog's
     * onClose calls back here with the same view, which now finds the container shown and closes
     * it, and then the menu is refreshed.
     */
    public void dialogClick(final View v) {
        if (!isAnimRunning()) {
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);

            if (Dialog.isShown()) {
                closeDialog();
            } else {
                // Clearing first leaves only the new dialog in the container.
                Dialog.removeAllViews();
                Dialog.setVisibility(View.VISIBLE);
                Animation anim = AnimationUtils.loadAnimation(this,
                        R.anim.dialog_in);
                // setAnim brackets the animation so other actions are refused until it ends.
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        setAnim(true);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setAnim(false);
                    }
                });
                Dialog.startAnimation(anim);

                if (v.getId() == R.id.settings) {
                    dg = new SettingsDialog(this, getResources().getString(R.string.SETTINGS));

                } else if (v.getId() == R.id.money) {
                    dg = new MoneyDialog(this, getResources().getString(R.string.COINS), R.drawable.img_buy4x);
                }

                dg.setCallback(new GameDialog.DialogCallback() {
                    @Override
                    public void onClose() {
                        dialogClick(v);
                        onRefreshScreen();
                    }

                    @Override
                    public void onRefreshMain() {
                        onRefreshScreen();
                    }
                });

                Dialog.addView(dg, lp);
            }
        }
    }

    /**
     * The dialog is removed only when the out animation ends, so it stays visible while it
     * animates; the bottom banner is resumed at that point.
     */
    private void closeDialog() {
        Animation anim = AnimationUtils.loadAnimation(Menu.this,
                R.anim.dialog_out);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setAnim(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setAnim(false);
                Dialog.removeAllViews();
                Dialog.setVisibility(View.GONE);
                dg = null;
                AdBottom.resume();
            }
        });
        Dialog.startAnimation(anim);
    }

    /**
     * Inflates the shared spoiler header, removes its back button, adds the header to the spoiler
     * frame, and keeps the level text and coins button for later refreshes.
     */
    private void createSpoiler() {
        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        FrameLayout Spoiler = (FrameLayout) findViewById(R.id.spoiler);
        FrameLayout SpoilerInflate = (FrameLayout) inflater.inflate(
                R.layout.spoiler, null);
        View view = SpoilerInflate.findViewById(R.id.backbut);
        FrameLayout viewParent = (FrameLayout) view.getParent();
        viewParent.removeView(view);
        Spoiler.addView(SpoilerInflate);

        Level = (TextView) SpoilerInflate.findViewById(R.id.level);
        Money = (Button) SpoilerInflate.findViewById(R.id.money);
    }

    /**
     * Opens LevelActivity for game type 1 unless an animation runs or a dialog is shown. When the
     * stored level has reached the level count, it shows the finished state and resets all type-1
     * progress, the four social bonus flags and the end flag. The level screen is then opened
     * either way.
     */
    public void startGame(View v) {
        if (!isAnimRunning() && !Dialog.isShown()) {
            Intent intent = new Intent(this, LevelActivity.class);

            int Type = 1;

            if (getLevel(Type) >= getLevelCount(Type)) {
                Start.setText(getResources().getString(R.string.PLAY_AGAIN));
                EndGameV.setBackgroundResource(R.drawable.gradient_bg);
                EndGame.setVisibility(View.VISIBLE);

                // apply updates memory at once and writes to disk asynchronously, so the reset is
                // visible before LevelActivity starts.
                getSharedPrefs().edit().putString("Letters" + Type, "")
                        .putString("INS_ANSWER" + Type, "")
                        .putString("INS_LETTERS" + Type, "")
                        .putString("HINT_LETTERS" + Type, "")
                        .putString("DeprecatedID" + Type, "")
                        .putInt("NOW_ID" + Type, 0)
                        .putBoolean("BlockHint2" + Type, false)
                        .putBoolean("FbSocBonus", false)
                        .putBoolean("VkSocBonus", false)
                        .putBoolean("TwiSocBonus", false)
                        .putBoolean("InSocBonus", false)
                        .putBoolean("END_GAME" + Type, false)
                        .putInt("LEVEL" + Type, 0).apply();
            }
            startActivity(intent);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        AdBottom.resume();
    }

    @Override
    public void onPause() {
        super.onPause();

        AdBottom.pause();
    }

    @Override
    public void onDestroy() {
        // Removes the repeating hint runnable so it stops re-posting once the activity is gone.
        HANDLER.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRefreshScreen() {
        super.onRefreshScreen();

        int Type = 1;

        // Shows the next level, capped at the count: with 100 levels, a stored level of 5 shows 6,
        // and a stored 100 shows 100.
        int l = getLevel(Type) + 1;
        if (l > getLevelCount(Type)) {
            l--;
        }
        Level.setText(Integer.toString(l));
        Money.setText(String.valueOf(getMoney()));

        // Uses the same finished test as startGame, but here the normal state is restored when the
        // level is below the count.
        if (getLevel(Type) >= getLevelCount(Type)) {
            Start.setText(getResources().getString(R.string.PLAY_AGAIN));
            EndGameV.setBackgroundResource(R.drawable.gradient_bg);
            EndGame.setVisibility(View.VISIBLE);
        } else {
            Start.setText(getResources().getString(R.string.PLAY));
            EndGameV.setBackgroundResource(0);
            EndGame.setVisibility(View.GONE);
        }

        // A promo icon shows when its Config flag is on. Its image is downloaded only when both
        // its URL and image entries are nonempty and its container is not yet visible. The
        // container is made visible right after the task starts, so the result decides the final
        // state: a null bitmap hides it again, and otherwise the image is set.
        if (Config.getConfig().getBoolean("MENU_AD", false)) {
            if (!Config.getConfig().getString("MENU_AD_URL", "").isEmpty()
                    && !Config.getConfig().getString("MENU_AD_IMAGE", "").isEmpty()) {

                if (((FrameLayout) findViewById(R.id.menuAd).getParent()).getVisibility() != View.VISIBLE) {
                    DownloadImageTask dit = new DownloadImageTask(new DIT() {

                        @Override
                        public void getBitmap(Bitmap bitmap) {
                            if (bitmap == null) {
                                ((FrameLayout) findViewById(R.id.menuAd).getParent()).setVisibility(View.GONE);
                            } else {
                                ((FrameLayout) findViewById(R.id.menuAd).getParent()).setVisibility(View.VISIBLE);
                                ((TintableImageView) findViewById(R.id.menuAd)).setImageBitmap(bitmap);
                            }
                        }
                    });

                    dit.execute(Config.getConfig().getString("MENU_AD_IMAGE", ""));
                }
            }
            ((FrameLayout) findViewById(R.id.menuAd).getParent()).setVisibility(View.VISIBLE);
        } else {
            ((FrameLayout) findViewById(R.id.menuAd).getParent()).setVisibility(View.GONE);
        }

        // Same flow for the second icon, using the MENU_AD1 keys.
        if (Config.getConfig().getBoolean("MENU_AD1", false)) {
            if (!Config.getConfig().getString("MENU_AD1_URL", "").isEmpty()
                    && !Config.getConfig().getString("MENU_AD1_IMAGE", "").isEmpty()) {

                if (((FrameLayout) findViewById(R.id.menuAd1).getParent()).getVisibility() != View.VISIBLE) {
                    DownloadImageTask dit = new DownloadImageTask(new DIT() {

                        @Override
                        public void getBitmap(Bitmap bitmap) {
                            if (bitmap == null) {
                                ((FrameLayout) findViewById(R.id.menuAd1).getParent()).setVisibility(View.GONE);
                            } else {
                                ((FrameLayout) findViewById(R.id.menuAd1).getParent()).setVisibility(View.VISIBLE);
                                ((TintableImageView) findViewById(R.id.menuAd1)).setImageBitmap(bitmap);
                            }
                        }
                    });

                    dit.execute(Config.getConfig().getString("MENU_AD1_IMAGE", ""));
                }
            }
            ((FrameLayout) findViewById(R.id.menuAd1).getParent()).setVisibility(View.VISIBLE);
        } else {
            ((FrameLayout) findViewById(R.id.menuAd1).getParent()).setVisibility(View.GONE);
        }

        // Resumes the banner on every refresh, including the one that follows a dialog's onClose.
        AdBottom.resume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean defaultFlag;

        // Back closes an open dialog only on the first key event and only when no animation runs;
        // other keys, and back in any other state, get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0
                && Dialog.isShown() && !isAnimRunning()) {
            closeDialog();
            defaultFlag = true;
        } else {
            defaultFlag = super.onKeyDown(keyCode, event);
        }
        return defaultFlag;
    }

    /**
     * Opens the link set for the clicked promo icon, but only while the icon is visible and its
     * URL entry is nonempty.
     */
    public void openAd(View v) {
        String key = "MENU_AD_URL";

        if (v.getId() == R.id.menuAd1)
            key = "MENU_AD1_URL";

        if (v.getVisibility() == View.VISIBLE
                && !Config.getConfig().getString(key, "").isEmpty()) {
            String url = Config.getConfig().getString(key, "");
            String marketUrl = "";

            // a value without "http://" or "https://" is treated as a package id on the store
            if (!url.contains("http://") && !url.contains("https://")) {
                // A package id gets both a store app link and a store web link, each with a
                // referrer whose utm_source is this app's package name and whose utm_medium is
                // menu_icon; %3D and %26 are encoded = and &.
                marketUrl = "market://details?id=" + url + "&referrer=utm_source%3D" + getContext().getPackageName() + "%26utm_medium%3Dmenu_icon";
                url = "https://play.google.com/store/apps/details?id=" + url + "&referrer=utm_source%3D" + getContext().getPackageName() + "%26utm_medium%3Dmenu_icon";
            }

            // A full http or https link opens directly; for a package id the store app link is
            // tried first, with the web link as fallback when no activity handles it.
            if (marketUrl.isEmpty()) {
                startActivity(new Intent("android.intent.action.VIEW",
                        Uri.parse(url)));
            } else {
                try {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse(marketUrl)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent("android.intent.action.VIEW",
                            Uri.parse(url)));
                }
            }
        }
    }
}
