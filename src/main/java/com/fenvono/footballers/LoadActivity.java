package com.fenvono.footballers;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.airbnb.deeplinkdispatch.DeepLinks;
import com.fenvono.api.BaseActivity;
import com.fenvono.footballers.global.Config;

@DeepLinks({"footballers://{action}"})
public class LoadActivity extends BaseActivity {

    // Volatile because onBackPressed writes it on the UI thread while the splash thread reads it.
    protected volatile boolean _active = true;

    protected int _splashTime = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Window features are requested before super.onCreate and setContentView, since a feature
        // request made after content is added is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        Config.load(this);

        final Intent intent = getIntent();

        // thread for displaying the SplashScreen
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Counts in 100 ms steps, so the default 3000 ms ends after 30 sleeps; an
                    // exception during sleep jumps straight to finally.
                    while (_active && (waited < _splashTime)) {
                        sleep(100);
                        if (_active) {
                            waited += 100;
                        }
                    }
                } catch (Exception e) {
                } finally {
                    // Runs however the wait ends; PID and SALT are copied only when ShowDailyBonus
                    // is true.
                    Intent in = new Intent(LoadActivity.this, Menu.class);
                    Boolean DailyBonus = intent.getBooleanExtra("ShowDailyBonus", false);
                    if (DailyBonus) {
                        int PID = intent.getIntExtra("PID", 0);
                        String SALT = intent.getStringExtra("SALT");
                        in.putExtra("ShowDailyBonus", true);
                        in.putExtra("PID", PID);
                        in.putExtra("SALT", SALT);
                    }
                    // After a back press Menu is not started, but this activity still finishes.
                    if (_active) {
                        startActivity(in);
                    }
                    LoadActivity.this.finish();
                }
            }
        };
        splashThread.start();
    }

    @Override
    public void onBackPressed() {
        _active = false;
        super.onBackPressed();
    }

    @Override
    public void onRefreshScreen() {
    }
}
