/*
 * Runs the in-game coin screen, which offers a daily bonus with a countdown, five in-app purchase
 * tiles, one-time share bonuses for Facebook and Twitter, and a one-time reward for rating the
 * app. The constructor inflates the layout, enables the social and billing plugins, and wires
 * every listener. It then blocks the buttons until a connectivity check answers and restores any
 * pending daily-bonus countdown. Bonus state is kept in shared preferences under DailyBonusTimer,
 * FacebookBonus, TwitterBonus and RATE_APP, and reward amounts come from the loaded Config.
 * refreshScreen reads both sources to decide which bonus rows to show, and close or detach
 * disables both plugins again.
 */
package com.fenvono.footballers.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvono.api.Plugins;
import com.fenvono.api.billing.IabHelper;
import com.fenvono.api.billing.IabResult;
import com.fenvono.api.billing.Purchase;
import com.fenvono.api.config.BaseConfig;
import com.fenvono.api.config.LoadConfig;
import com.fenvono.api.curl.HTTPHelper;
import com.fenvono.api.curl.HTTPListener;
import com.fenvono.api.curl.InetConnection;
import com.fenvono.api.curl.InternetListener;
import com.fenvono.api.plugins.Billing;
import com.fenvono.api.plugins.PluginDisableException;
import com.fenvono.api.plugins.Soc;
import com.fenvono.api.screen.Screen;
import com.fenvono.api.soc.SocAPI;
import com.fenvono.api.soc.SocAPIHelper;
import com.fenvono.api.soc.SocBuilder;
import com.fenvono.api.soc.SocCallback;
import com.fenvono.api.soc.SocErrors;
import com.fenvono.api.soc.SocType;
import com.fenvono.api.soc.twitter.TW;
import com.fenvono.api.util.Utils;
import com.fenvono.api.view.UiTextView;
import com.fenvono.footballers.R;
import com.fenvono.footballers.global.Config;
import com.fenvono.footballers.global.SocConfigHelper;
import com.fenvono.footballers.logic.Purchases;
import com.google.android.gms.analytics.HitBuilders;

@SuppressLint("ViewConstructor")
public class MoneyDialog extends GameDialog
{
	/**
	 * Root of the inflated money layout; every child view below is looked up from it.
	 */
	private LinearLayout Main;
    private LinearLayout LayoutFB;
    private LinearLayout LayoutTW;
	private TextView Timer;
	private Button DailyBonus;
	/**
	 * Daily-bonus countdown; startTimer cancels any previous one, so at most one timer updates the
	 * label at a time.
	 */
	private CountDownTimer cT;
	private FrameLayout BuyC1;
	private FrameLayout BuyC2;
	private FrameLayout BuyC3;
	private FrameLayout BuyC4;
	private FrameLayout BuyC5;
	private Button Facebook;
	private Button Twitter;
	/**
	 * Supplies share builders with default link, message and image; it may still be loading when a
	 * share button is pressed.
	 */
	private SocAPIHelper socHelper;

	/**
	 * initialize builds the whole screen synchronously with whatever Config holds at that moment.
	 * Config.load then calls refreshScreen again on success or if the config was already loaded,
	 * so the bonus rows reflect the loaded values. The connection-failure and error callbacks
	 * leave the screen as initialize drew it.
	 */
	public MoneyDialog(Context context, String title, int drawable)
	{
		super(context, title, drawable);

		initialize();

        Config.load(context, new LoadConfig.OnSuccessListener() {
            @Override
            public void onSuccess() {
                refreshScreen();
            }

            @Override
            public void onInternetConnectionFailed() {

            }

            @Override
            public void alreadyLoaded() {
                refreshScreen();
            }

            @Override
            public void onError() {

            }
        });
	}

	@SuppressLint("InflateParams")
	private void initialize()
	{
        // Kept final because the delayed runnable at the end of this method reuses it to inflate
        // the floating free block.
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Main = (LinearLayout) inflater.inflate(R.layout.money, null);
        LayoutFB = (LinearLayout) Main.findViewById(R.id.fbBonus);
        LayoutTW = (LinearLayout) Main.findViewById(R.id.twBonus);
		Timer = (TextView) Main.findViewById(R.id.timer);
		DailyBonus = (Button) Main.findViewById(R.id.daily_bonus);
		BuyC1 = (FrameLayout) Main.findViewById(R.id.buy_c1);
		BuyC2 = (FrameLayout) Main.findViewById(R.id.buy_c2);
		BuyC3 = (FrameLayout) Main.findViewById(R.id.buy_c3);
		BuyC4 = (FrameLayout) Main.findViewById(R.id.buy_c4);
		BuyC5 = (FrameLayout) Main.findViewById(R.id.buy_c5);
        Facebook = (Button) Main.findViewById(R.id.facebook);
        Twitter = (Button) Main.findViewById(R.id.twitter);

        // Both plugins enabled here are disabled in close and onDetachedFromWindow; if enabling
        // throws PluginDisableException, the rest of the setup still runs.
        try {
            DialogActivity.enablePlugin(Plugins.SOCAPI, SocConfigHelper.getInstance());
            ((SocAPI) DialogActivity.getPlugin(Plugins.SOCAPI).getAPI()).setDebug(true);
            DialogActivity.enablePlugin(Plugins.BILLINGAPI, new BaseConfig().putString
                    ("DEV_KEY", getResources().getString(R.string.DEV_KEY)));
        } catch (PluginDisableException e) {}

        // Defaults come from Config plus a Facebook-specific link; load(null) starts loading with
        // no listener, and the share click handler loads again if this has not finished.
        socHelper = new SocAPIHelper(new HTTPHelper(getContext()), "type=0");
        socHelper.setDefaultLink(Config.getConfig().getString("defaultSocLink"))
                .setDefaultMessage(getContext().getResources().getString(R.string.SHARE_MESSAGE))
                .setDefaultImage(Config.getConfig().getString("defaultSocIcon"))
                .setDefaultLink(SocType.FB, Config.getConfig().getString("defaultSocFbLink"));
        socHelper.load(null);

		DailyBonus.setOnClickListener(new OnClickListener() {
			public void onClick(View v)
			{
                // The server answers "TRUE" when the bonus is available; any other answer is
                // parsed as the number of seconds still to wait.
                DialogActivity.getHTTP().helperFunc(new HTTPListener() {
                    @Override
                    public void onSuccess(String result) {
                        if (!result.equals("TRUE"))
                        {
                            // For example, a result of "3600" gives 3,600,000 ms; the absolute
                            // deadline now + 3,600,000 is saved, so a reopened dialog can resume
                            // the countdown.
                            long dbTime = Integer.parseInt(result) * 1000L;
                            long currTime = System.currentTimeMillis();
                            DialogActivity.getSharedPrefs().edit().putLong("DailyBonusTimer", currTime + dbTime).commit();
                            startTimer(dbTime);
                        } else
                        {
                            // Grants a random amount from Utils.randInt(60, 90) and then locks the
                            // bonus for 24 hours, which is 86,400,000 ms and fits in an int.
                            int randCoins = Utils.randInt(60, 90);
                            DialogActivity.setMoney(randCoins);
                            DialogActivity.makeToast("+" + randCoins + " " + getResources().getString(R.string.COINS_SMALL));
                            long currTime = System.currentTimeMillis();
                            DialogActivity.getSharedPrefs().edit().putLong("DailyBonusTimer", currTime + (24 * 60 * 60 * 1000)).commit();
                            startTimer(24 * 60 * 60 * 1000);
                            refreshScreen();
                        }
                    }

                    @Override
                    public void onError(String result) {

                    }

                    @Override
                    public void onInetConnectionFailed() {
                        FailedInetConnection();
                    }
                }, DialogActivity.getHTTP().getL(3), null, DialogActivity.getHTTP().getU(3));
			}
		});

        // One listener serves both share buttons and passes the clicked view id to socShare; if
        // the helper is not loaded yet, it loads first and shares only once loading finishes, or
        // shows a toast when the connection fails.
        OnClickListener socListener = new OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (!socHelper.isLoaded()) {
                    socHelper.load(new SocAPIHelper.SocAPIHelperListener() {
                        @Override
                        public void onLoadFinished() {
                            socShare(v.getId());
                        }

                        @Override
                        public void onInetConnectionFailed() {
                            DialogActivity.makeToast(
                                    DialogActivity.getResources().getString(R.string.inet_error));
                        }
                    });
                } else {
                    socShare(v.getId());
                }
            }
        };

        Facebook.setOnClickListener(socListener);

        Twitter.setOnClickListener(socListener);

		// Only swaps backgrounds to give the tiles a pressed look; it returns false so the click
		// listener below still receives the click.
		OnTouchListener BuyTouchListener = new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event)
			{
				// DOWN and MOVE show the pressed drawables on the tile and its label; UP and
				// CANCEL restore the normal ones, so a cancelled gesture does not leave a tile
				// pressed.
				if (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)
				{
					switch (v.getId())
					{
						case R.id.buy_c1:
							((UiTextView) findViewById(R.id.buy_c1_text)).setBackgroundResource(R.drawable.bg_p_buy);
							v.setBackgroundResource(R.drawable.bg_p_purchase_block);
							break;
						case R.id.buy_c2:
							((UiTextView) findViewById(R.id.buy_c2_text)).setBackgroundResource(R.drawable.bg_p_buy);
							v.setBackgroundResource(R.drawable.bg_p_purchase_block);
							break;
						case R.id.buy_c3:
							((UiTextView) findViewById(R.id.buy_c3_text)).setBackgroundResource(R.drawable.bg_p_buy);
							v.setBackgroundResource(R.drawable.bg_p_purchase_block);
							break;
						case R.id.buy_c4:
							((UiTextView) findViewById(R.id.buy_c4_text)).setBackgroundResource(R.drawable.bg_p_buy);
							v.setBackgroundResource(R.drawable.bg_p_purchase_block);
							break;
						case R.id.buy_c5:
							((UiTextView) findViewById(R.id.buy_c5_text)).setBackgroundResource(R.drawable.bg_p_buy);
							v.setBackgroundResource(R.drawable.bg_p_purchase_block);
							break;
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
				{
					switch (v.getId())
					{
						case R.id.buy_c1:
							((UiTextView) findViewById(R.id.buy_c1_text)).setBackgroundResource(R.drawable.bg_buy);
							v.setBackgroundResource(R.drawable.bg_purchase_block);
							break;
						case R.id.buy_c2:
							((UiTextView) findViewById(R.id.buy_c2_text)).setBackgroundResource(R.drawable.bg_buy);
							v.setBackgroundResource(R.drawable.bg_purchase_block);
							break;
						case R.id.buy_c3:
							((UiTextView) findViewById(R.id.buy_c3_text)).setBackgroundResource(R.drawable.bg_buy);
							v.setBackgroundResource(R.drawable.bg_purchase_block);
							break;
						case R.id.buy_c4:
							((UiTextView) findViewById(R.id.buy_c4_text)).setBackgroundResource(R.drawable.bg_buy);
							v.setBackgroundResource(R.drawable.bg_purchase_block);
							break;
						case R.id.buy_c5:
							((UiTextView) findViewById(R.id.buy_c5_text)).setBackgroundResource(R.drawable.bg_buy);
							v.setBackgroundResource(R.drawable.bg_purchase_block);
							break;
					}
				}
				return false;
			}
		};

        // Maps each tile to one of the five Config.Purchases product ids, indexes 0 to 4; for any
        // other view id buy stays null.
        OnClickListener BuyClickListener = new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String buy = null;
                switch (v.getId())
                {
                    case R.id.buy_c1:
                        buy = Config.Purchases[0];
                        break;
                    case R.id.buy_c2:
                        buy = Config.Purchases[1];
                        break;
                    case R.id.buy_c3:
                        buy = Config.Purchases[2];
                        break;
                    case R.id.buy_c4:
                        buy = Config.Purchases[3];
                        break;
                    case R.id.buy_c5:
                        buy = Config.Purchases[4];
                        break;
                }
                try {
                    buyCoins(buy);
                } catch (PluginDisableException e) {}
            }
        };

		// Each tile gets both listeners: the touch listener for visuals and the click listener for
		// the purchase.
		BuyC1.setOnClickListener(BuyClickListener);
		BuyC1.setOnTouchListener(BuyTouchListener);
		BuyC2.setOnClickListener(BuyClickListener);
		BuyC2.setOnTouchListener(BuyTouchListener);
		BuyC3.setOnClickListener(BuyClickListener);
		BuyC3.setOnTouchListener(BuyTouchListener);
		BuyC4.setOnClickListener(BuyClickListener);
		BuyC4.setOnTouchListener(BuyTouchListener);
		BuyC5.setOnClickListener(BuyClickListener);
		BuyC5.setOnTouchListener(BuyTouchListener);

		// Everything starts blocked; a successful connectivity check unblocks it, while a failure
		// shows the alert that closes the dialog.
		BlockButtons();

		DialogActivity.showProgress();
        new InetConnection(new InternetListener() {
            @Override
            public void onSuccess()
            {
                DialogActivity.hideProgress();
                unBlockButtons();
            }

            @Override
            public void onError()
            {
                DialogActivity.hideProgress();
                FailedInetConnection();
            }
        }).execute();


		// The stored value is an absolute deadline in ms, 0 when absent. With a deadline 90,000 ms
		// ahead the countdown starts at 90 s and shows 00:01:30; a past or missing deadline
		// enables the button at once.
		long DailyBonusTime = DialogActivity.getSharedPrefs().getLong("DailyBonusTimer", 0L);
		long currTime = System.currentTimeMillis();
		if (DailyBonusTime > currTime)
		{
			long timeToBonus = DailyBonusTime - currTime;
			startTimer(timeToBonus);
		} else
		{
			DailyBonus.setEnabled(true);
			Timer.setText("00:00:00");
		}

        // Draws with the current Config; the Config.load callback in the constructor refreshes
        // again once loading is done.
        refreshScreen();

		// Added before the delayed runnable runs, so freeBlock and sub_content are attached and
		// measured when their sizes and positions are read.
		addToContent(Main);

        final UiTextView freeBlock = (UiTextView) Main.findViewById(R.id.freeBlock);

        // After 800 ms the free block is moved out of the scroll content and replaced with an
        // inflated copy placed in sub_content at the same on-screen spot. The scroll content gets
        // a top margin of one third of the block height.
        freeBlock.postDelayed(new Runnable() {
            @Override
            public void run() {
                RelativeLayout sub_content = (RelativeLayout) findViewById(R.id.sub_content);

                int[] coords = Utils.getCoords(DialogActivity.getMainView(), freeBlock,
                        Screen.getInstance().getWIDTH(), Screen.getInstance().getHEIGHT());
                int[] coords1 = Utils.getCoords(DialogActivity.getMainView(), sub_content,
                        Screen.getInstance().getWIDTH(), Screen.getInstance().getHEIGHT());

                RelativeLayout.LayoutParams mylp = new RelativeLayout.LayoutParams(freeBlock.getWidth(), freeBlock.getHeight());

                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) findViewById(R.id.scroll_content).getLayoutParams();
                params.setMargins(0, freeBlock.getHeight() / 3, 0, 0);
                findViewById(R.id.scroll_content).setLayoutParams(params);

                // Margins are relative to sub_content, and the top is raised by half the block
                // height so the copy straddles the edge. For example, block y 500, sub_content y
                // 200 and height 60 give topMargin 500 - (200 + 30) = 270.
                mylp.leftMargin = coords[0] - coords1[0];
                mylp.topMargin = coords[1] - (coords1[1] + freeBlock.getHeight() / 2);

                UiTextView tmpView = (UiTextView) inflater.inflate(R.layout.layout_money_free_block, null);
                // The original block is removed from its parent, so only the positioned copy
                // remains visible.
                sub_content.addView(tmpView, mylp);
                ((ViewGroup) freeBlock.getParent()).removeView(freeBlock);
            }
        }, 800);
	}

    /**
     * Picks the preference key, the config reward key, the button and the bonus row for the
     * network: Facebook by default, Twitter when the id is the Twitter button.
     */
    private void socShare(int viewID)
    {
        String bkey = "FacebookBonus";
        String ckey = "FbMoneyBonus";
        Button sbut = Facebook;
        LinearLayout slay = LayoutFB;

        if (viewID == R.id.twitter) {
            bkey = "TwitterBonus";
            ckey = "TwMoneyBonus";
            sbut = Twitter;
            slay = LayoutTW;
        }

        final String BonusKey = bkey;
        final String ConfigKey = ckey;
        final Button SocButton = sbut;
        final LinearLayout SocLayout = slay;

        // Built for the Facebook type; its message also becomes the Twitter title and the
        // analytics label for both networks.
        SocBuilder socBuilder = socHelper.getSocBuilder(SocType.FB)
                .setTitle(DialogActivity.getResources().getString(R.string.APP_NAME));

        try {
            SocCallback socCallback = new SocCallback() {
                @Override
                public void onSuccess(String result) {
                    // The reward is paid once per network. The first success hides the row,
                    // disables the button, saves the flag and adds the configured coins, and later
                    // successes only show a success toast.
                    if (!DialogActivity.getSharedPrefs().getBoolean(BonusKey, false))
                    {
                        SocLayout.setVisibility(View.GONE);
                        SocButton.setEnabled(false);
                        DialogActivity.getSharedPrefs().edit().putBoolean(BonusKey, true).commit();
                        DialogActivity.setMoney(Config.getConfig().getInt(ConfigKey));
                        DialogActivity.makeToast("+" + Config.getConfig().getInt(ConfigKey) + " " + getResources().getString(R.string.COINS_SMALL));
                        refreshScreen();
                    } else {
                        DialogActivity.makeToast(getResources().getString(R.string.SUCCESS));
                    }
                }

                @Override
                public void onError(SocErrors error) {
                    DialogActivity.makeToast(getResources().getString(R.string.snapi_error));
                }
            };
            if (viewID == R.id.facebook) {
                // Analytics events are sent only when a tracker is available; the share itself
                // goes ahead either way.
                if (DialogActivity.getTracker() != null) {
                    DialogActivity.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("sharing on " + SocType.FB)
                            .setAction("click")
                            .setLabel(socBuilder.getMessage())
                            .build());
                }
                ((Soc) DialogActivity.getPlugin(Plugins.SOCAPI)).getAPI().share(SocType.FB, socCallback, socBuilder);
            }
            else if (viewID == R.id.twitter)
            {
                SocBuilder twitterBuilder = socHelper.getSocBuilder(SocType.TW);
                twitterBuilder.setTitle(socBuilder.getMessage());
                if (DialogActivity.getTracker() != null) {
                    DialogActivity.getTracker().send(new HitBuilders.EventBuilder()
                            .setCategory("sharing on " + SocType.TW)
                            .setAction("click")
                            .setLabel(socBuilder.getMessage())
                            .build());
                }
                // Twitter sharing goes through a TW wrapper around the plugin's API and its
                // shareDialog, not through the plugin's share call used for Facebook.
                TW twShare = new TW((SocAPI) DialogActivity.getPlugin(Plugins.SOCAPI).getAPI());

                twShare.shareDialog(socCallback, twitterBuilder);
            }
        } catch (PluginDisableException e) {
            e.printStackTrace();
            DialogActivity.makeToast(getResources().getString(R.string.snapi_error));
        }
    }

	/**
	 * Cancels any running countdown first so two timers never write to the label; the new one
	 * ticks every 1000 ms.
	 */
	private void startTimer(long timeToCountdown)
	{
		if (cT != null)
		{
			cT.cancel();
			cT = null;
		}

		cT = new CountDownTimer(timeToCountdown, 1000)
		{
			@Override
			public void onTick(long millisUntilFinished)
			{
				// Disabled on every tick and re-enabled only in onFinish, so the button stays off
				// for the whole countdown.
				DailyBonus.setEnabled(false);

				// For example, 3,725,000 ms gives 3725 s, so seconds 5, minutes 62 % 60 = 2 and
				// hours 1, shown as 01:02:05; hours wrap at 24.
				int seconds = (int) (millisUntilFinished / 1000) % 60;
				int minutes = (int) ((millisUntilFinished / (1000 * 60)) % 60);
				int hours = (int) ((millisUntilFinished / (1000 * 60 * 60)) % 24);

				// Each field is padded to two digits, so 5 becomes "05".
				String Hours = hours + "";
				if (Hours.length() == 1)
					Hours = "0" + Hours;
				String Minutes = minutes + "";
				if (Minutes.length() == 1)
					Minutes = "0" + Minutes;
				String Seconds = seconds + "";
				if (Seconds.length() == 1)
					Seconds = "0" + Seconds;

				Timer.setText(Hours + ":" + Minutes + ":" + Seconds);
			}

			@Override
			public void onFinish()
			{
				DailyBonus.setEnabled(true);
				Timer.setText("00:00:00");
			}
		};
		cT.start();
	}

	/**
	 * Blocks all buttons and disables the daily bonus even when its timer has expired. The alert
	 * closes the dialog through OK or through any dismissal, and it is not shown while the
	 * activity is finishing.
	 */
	public void FailedInetConnection()
	{
		BlockButtons();
		DailyBonus.setEnabled(false);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
		alertDialogBuilder.setMessage(getResources().getString(R.string.INTERNET_CONNECTION)).setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int id)
			{
				close();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
		{
			@Override
			public void onDismiss(DialogInterface arg0)
			{
				close();
			}
		});
		if (!DialogActivity.isFinishing())
		{
			alertDialog.show();
		}
	}

	/**
	 * The daily bonus is disabled only while its saved deadline lies in the future; the purchase
	 * tiles become unclickable and both share buttons are disabled.
	 */
	private void BlockButtons()
	{
		if (DialogActivity.getSharedPrefs().getLong("DailyBonusTimer", 0L) > System.currentTimeMillis())
		{
			DailyBonus.setEnabled(false);
		}

	    BuyC1.setClickable(false);
		BuyC2.setClickable(false);
		BuyC3.setClickable(false);
		BuyC4.setClickable(false);
		BuyC5.setClickable(false);

        Facebook.setEnabled(false);
        Twitter.setEnabled(false);
	}

	/**
	 * The daily bonus is re-enabled only once its saved deadline has passed, so a running
	 * countdown keeps it off; the tiles and share buttons are turned back on.
	 */
	private void unBlockButtons()
	{
		if (DialogActivity.getSharedPrefs().getLong("DailyBonusTimer", 0L) < System.currentTimeMillis())
		{
			DailyBonus.setEnabled(true);
		}

		BuyC1.setClickable(true);
		BuyC2.setClickable(true);
		BuyC3.setClickable(true);
		BuyC4.setClickable(true);
		BuyC5.setClickable(true);

        Facebook.setEnabled(true);
        Twitter.setEnabled(true);
	}

	/**
	 * Each share row shows its configured coin amount only while its bonus is unclaimed and the
	 * configured amount is above 0; otherwise the row is hidden and its button disabled.
	 */
	private void refreshScreen()
	{
        refreshMain();
        if (!DialogActivity.getSharedPrefs().getBoolean("FacebookBonus", false)
				&& Config.getConfig().getInt("FbMoneyBonus") > 0)
        {
        	((UiTextView) Main.findViewById(R.id.fbMoneyBonusText)).setText(String.valueOf(Config.getConfig().getInt("FbMoneyBonus")));
        } else {
            LayoutFB.setVisibility(View.GONE);
            Facebook.setEnabled(false);
        }

        if (!DialogActivity.getSharedPrefs().getBoolean("TwitterBonus", false)
                && Config.getConfig().getInt("TwMoneyBonus") > 0)
        {
            ((UiTextView) Main.findViewById(R.id.twMoneyBonusText)).setText(String.valueOf(Config.getConfig().getInt("TwMoneyBonus")));
        } else {
            LayoutTW.setVisibility(View.GONE);
            Twitter.setEnabled(false);
        }

		// The rate row appears only while the app has not been rated and the configured RATE_APP
		// reward is non-zero.
		if (!DialogActivity.getSharedPrefs().getBoolean("RATE_APP", false)
                && Config.getConfig().getInt("RATE_APP") != 0) {
            Main.findViewById(R.id.rateLayout).setVisibility(View.VISIBLE);
            ((UiTextView) Main.findViewById(R.id.rate_app)).setText(Config.getConfig().getString("RATE_APP_TEXT"));
            ((UiTextView) Main.findViewById(R.id.rate_app_coins)).setText(String.valueOf(Config.getConfig().getInt("RATE_APP")));
            Main.findViewById(R.id.rate_app).setOnClickListener(new OnClickListener()
            {
                public void onClick(View v)
                {
                    // Tracks whether the store page could be opened; coins are paid only if it
                    // opened, but the RATE_APP flag is saved in both cases, so the row is hidden
                    // from then on either way.
                    boolean catched = false;

                    try
                    {
                        DialogActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "market://details?id=" + DialogActivity.getPackageName())));
                    } catch (ActivityNotFoundException e)
                    {
                        catched = true;
                    } finally
                    {
                        if (!catched)
                        {
                            DialogActivity.setMoney(Config.getConfig().getInt("RATE_APP"));
                        }
                        DialogActivity.getSharedPrefs().edit().putBoolean("RATE_APP", true).apply();
                        refreshScreen();
                    }
                }
            });
        } else {
            Main.findViewById(R.id.rateLayout).setVisibility(View.GONE);
        }
	}

    /**
     * Releases both plugins that initialize enabled once the dialog closes.
     */
    @Override
    public void close() {
        super.close();
        DialogActivity.disablePlugin(Plugins.SOCAPI);
        DialogActivity.disablePlugin(Plugins.BILLINGAPI);
    }

    /**
     * Cancelling the timer stops ticks from updating views after detach; the plugins are disabled
     * here too, so they are released even without close.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (cT != null) cT.cancel();
        DialogActivity.disablePlugin(Plugins.SOCAPI);
        DialogActivity.disablePlugin(Plugins.BILLINGAPI);
    }

    /**
     * Shows a toast instead of starting a purchase when billing is not ready. An
     * IllegalStateException from launchPurchaseFlow leads to a retry-later toast.
     */
    private void buyCoins(final String product) throws PluginDisableException {
        if (!((Billing) DialogActivity.getPlugin(Plugins.BILLINGAPI)).isReady()) {
            DialogActivity.makeToast("Purchases requires Google Play Store (billing) on your Android.");
        } else {
            try {
                ((Billing) DialogActivity.getPlugin(Plugins.BILLINGAPI)).getAPI().launchPurchaseFlow(DialogActivity,
                        product, 10001, new IabHelper.OnIabPurchaseFinishedListener() {
                            @Override
                            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                                // Results go to Purchases in order: missing billing API, a -1005
                                // response treated as a user cancel, any other failure, and
                                // finally success.
                                Purchases callback = new Purchases(DialogActivity);
                                try {
                                    if (((Billing) DialogActivity.getPlugin(Plugins.BILLINGAPI)).getAPI() == null) {
                                        callback.onError("BILLINGAPI is null", "From MoneyDialog");
                                        return;
                                    }
                                } catch (PluginDisableException e) {
                                    callback.onError("PluginDisableException", "From MoneyDialog");
                                    return;
                                }
                                if (result.getResponse() == -1005) {
                                    callback.onUserCancel(product, "From MoneyDialog");
                                } else if (!result.isSuccess()) {
                                    callback.onError(product, "From MoneyDialog");
                                } else {
                                    // After the success callback the purchase is consumed, with no
                                    // listener, which lets the same coin pack be bought again.
                                    callback.onSuccess(purchase.getSku(), "From MoneyDialog");
                                    try {
                                        ((Billing) DialogActivity.getPlugin(Plugins.BILLINGAPI))
                                                .getAPI().consumeAsync(purchase, null);
                                    } catch (PluginDisableException e) {}
                                }
                            }
                        }, "newKey");
            } catch (IllegalStateException e) {
                DialogActivity.makeToast("Please retry in a few seconds.");
            }
        }
    }

}
