/*
 * Runs one word-guessing level: it shows an image for a database row, a row of empty answer slots
 * and a shuffled pool of letter buttons, and taps move letters between the pool and the slots.
 * Progress is kept in shared preferences under keys ending in TYPE, so a level in progress can be
 * rebuilt after a restart: the pool, the filled slots, the hinted slots and whether the second
 * hint was used. onCreate runs preLoadGame, onRefreshScreen and loadGame in that order. Each tap
 * ends in checkAnswer, which saves the state and, once every slot is filled, either flashes the
 * slots red or awards coins and shows a Next button. Tapping Next calls loadGame again, and a
 * slide-in panel offers coin purchase and asking friends.
 */
package com.fenvono.footballers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvono.api.ads.AdMobView;
import com.fenvono.api.screen.Screen;
import com.fenvono.api.soc.SocType;
import com.fenvono.api.util.ArrayHelper;
import com.fenvono.api.util.Utils;
import com.fenvono.footballers.dialogs.AdPurchaseListener;
import com.fenvono.footballers.dialogs.GameDialog;
import com.fenvono.footballers.dialogs.MoneyDialog;
import com.fenvono.footballers.dialogs.SettingsDialog;
import com.fenvono.footballers.dialogs.SnApiDialog;
import com.fenvono.footballers.global.Config;
import com.fenvono.footballers.global.GameActivity;
import com.fenvono.footballers.logic.Lang;
import com.fenvono.footballers.logic.Row;
import com.fenvono.footballers.util.GameAnimation;
import com.fenvono.footballers.util.InstagramBitmap;
import com.fenvono.footballers.util.SuccessCallback;
import com.fenvono.footballers.views.ButtonsLayout;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAdapter;
import com.jirbo.adcolony.AdColonyBundleBuilder;
import com.jirbo.adcolony.AdColonyVideoAd;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/**
 * Letter pool buttons are looked up by id 50+i and answer slot buttons by id 10+i, matching the
 * numbers passed to ButtonsLayout in loadGame; most methods below depend on this numbering.
 */
public class LevelActivity extends GameActivity {
	/**
	 * Pool of letters shown as buttons: the answer letters plus extra filler characters, shuffled,
	 * and saved under "Letters"+TYPE.
	 */
	private String[] letters;
	/**
	 * Correct letters of the current row, one per answer slot, in slot order.
	 */
	private String[] answer;
	/**
	 * Ids of rows already shown; getRandomBrand excludes them from its query and appends each new
	 * pick.
	 */
	private String[] deprecatedID;
	private FrameLayout Answer;
	private FrameLayout Letters;
	private FrameLayout NextButton;
	private LinearLayout Dialog;
	private RelativeLayout mainView;
	private ImageView CarLogo;
	private FrameLayout.LayoutParams Flp_center_match;
	private FrameLayout.LayoutParams Flp_center_wrap;
	/**
	 * Suffix for every per-level preference key, so this state is kept apart from other key sets.
	 */
	private int TYPE = 1;
	private GameDialog dg;
	private Button Money;
	private Button SnApiAsk;
	private InterstitialAd interstitial;
	private LinearLayout ShareLayout;
	private AlertDialog alertDialog;
	private Bitmap ShareBitmap;
	private Bitmap InstagramShareBitmap;
	private LinearLayout PlusCoins;
	private AnimationSet endGameScreen;
	/**
	 * Static, so the value outlives the activity; onResume compares it with the device locale to
	 * detect a language change.
	 */
	private static Lang CURRENT_LANGUAGE = Lang.default_lang;
	private AdMobView AdBottom;
	/**
	 * Set when an interstitial load has been requested for this level; the Next button shows the
	 * ad only while this is true.
	 */
	private boolean AdShowing;
	/**
	 * Counts wrong full answers on the current level: 0, then 1, then 2, after which buttonsWrong
	 * opens the ask-friends panel once.
	 */
	private int WrongAnswer;
	private TextView Level;
	private SoundPool soundPool;
	private int SoundDeleteLetter;
	private int SoundClickLetter;
	private int SoundLevelUp;
	/**
	 * Main-thread handler for every delayed step here; onDestroy clears all of its pending
	 * messages.
	 */
	private Handler HANDLER = new Handler();
	private Row brand;
	/**
	 * True from a solved answer until the next level's answer buttons are built; while it is true,
	 * letter taps, hints and dialogs are ignored.
	 */
	private boolean isEndGameScreenShowed;
	private Button Hint1;
	private Button Hint2;

	/**
	 * Maps the device language code to a Lang constant. valueOf throws for any code that is not a
	 * constant name, and that case falls back to the default language.
	 */
	private Lang getCurrentLanguage() {
		Lang lang;
		try {
			lang = Lang.valueOf(Locale.getDefault().getLanguage());
		} catch (Exception e) {
			lang = Lang.default_lang;
		}
		return lang;
	}

	@SuppressWarnings({"deprecation", "unchecked"})
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHWenable();
		setContentView(R.layout.game);

		AdShowing = false;
		initializeViews();
		CURRENT_LANGUAGE = getCurrentLanguage();
		// The language saved on the last run decides whether the saved level progress still fits,
		// because the letters depend on the language.
		String Prev_Language = getSharedPrefs().getString("LAST_LANG"+TYPE, Lang.default_lang.name());
		// A stored empty string is treated like a changed language: both branches clear the pool,
		// the slot contents, the hint marks and the hint-2 block.
		if(!Prev_Language.isEmpty()) {
			if(!Prev_Language.equals(CURRENT_LANGUAGE.name())) {
				getSharedPrefs()
						.edit()
						.putString("Letters"+TYPE, "")
						.putString("INS_ANSWER"+TYPE, "")
						.putString("INS_LETTERS"+TYPE, "")
						.putString("HINT_LETTERS"+TYPE, "")
						.putBoolean("BlockHint2"+TYPE, false)
						.apply();
			}
		} else {
			getSharedPrefs()
					.edit()
					.putString("Letters"+TYPE, "")
					.putString("INS_ANSWER"+TYPE, "")
					.putString("INS_LETTERS"+TYPE, "")
					.putString("HINT_LETTERS"+TYPE, "")
					.putBoolean("BlockHint2"+TYPE, false)
					.apply();
		}
		// Records the current language so the next launch compares against it.
		getSharedPrefs().edit().putString("LAST_LANG"+TYPE, CURRENT_LANGUAGE.name()).apply();

		// preLoadGame must run before onRefreshScreen, because createSpoiler inside it sets the
		// Level and Money views that onRefreshScreen writes to.
		preLoadGame();
		onRefreshScreen();
		loadGame();
	}


	private void initializeViews() {
		mainView = (RelativeLayout) findViewById(R.id.mainView2);
		ShareLayout = (LinearLayout) findViewById(R.id.snbitmap);
		Answer = (FrameLayout) findViewById(R.id.answer);
		Letters = (FrameLayout) findViewById(R.id.letters);
		CarLogo = (ImageView) findViewById(R.id.carlogo);
		CarLogo.setBackgroundColor(0);
		SnApiAsk = (Button) findViewById(R.id.snapiask);
		Hint1 = (Button) findViewById(R.id.hint1);
		Hint2 = (Button) findViewById(R.id.hint2);
		Dialog = (LinearLayout) findViewById(R.id.dialog);
		// The slide-in panel starts hidden; dialogClick and closeDialog toggle it, and many input
		// checks test Dialog.isShown().
		Dialog.setVisibility(View.GONE);

	}

	@SuppressWarnings("deprecation")
	private void preLoadGame() {
		// After an in-app purchase made through the interstitial ad, the coin and level labels are
		// refreshed.
		AdPurchaseListener iapAd = new AdPurchaseListener(this, new AdPurchaseListener.RefreshListener() {
			@Override
			public void onRefresh() {
				onRefreshScreen();
			}
		});

		interstitial = new InterstitialAd(this);
		interstitial.setPlayStorePurchaseParams(iapAd, getResources().getString(R.string.DEV_KEY));
		interstitial.setAdUnitId(Config.getConfig().getString("AdMob_Interstitial"));
		AdBottom = new AdMobView(getSharedPrefs(), (FrameLayout) findViewById(R.id.adView)).setAdUnitId(Config.getConfig().getString("AdMob_Bottom"));
		AdBottom.loadAndShow();

		// Used as the fallback version string if the package lookup fails.
		String versionName = "1.0";
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = pInfo.versionName;
		} catch (NameNotFoundException e) {
		}

		AdColony.configure(this, "version:"+versionName+",store:google", Config.getConfig().getString("AdColony_APP_ID"), Config.getConfig().getString("AdColony_ZONE_ID"));



		// The Next button is inflated once and reused on every level; showEndGameScreen adds it to
		// mainView and hideEndGameScreen removes it again.
		NextButton = (FrameLayout) getLayoutInflater().inflate(R.layout.next_but, null);
		PlusCoins = (LinearLayout) NextButton.findViewById(R.id.plus_coins);
		PlusCoins.setVisibility(View.GONE);
		Button nx = (Button) NextButton.findViewById(R.id.nextBut);
		nx.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap during an animation is ignored. The interstitial is shown only if one was
				// requested for this level, and then the level advances.
				if (!isAnimRunning()) {
					if (AdShowing)
						displayInterstitial();
					hideEndGameScreen();
				}
			}
		});
		// The fade-in makes the coin reward visible at its start and lasts 1000 ms.
		Animation fadeIn = new AlphaAnimation(0.0f, 1.0f);
		fadeIn.setInterpolator(new DecelerateInterpolator());
		fadeIn.setDuration(1000);
		fadeIn.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				PlusCoins.setVisibility(View.VISIBLE);

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		Animation fadeOut = new AlphaAnimation(1.0f, 0.0f);
		fadeOut.setInterpolator(new AccelerateInterpolator());
		// The 1000 ms start offset makes the fade-out begin when the fade-in ends, so the reward
		// badge shows for about 2 seconds in total and is hidden at the end.
		fadeOut.setStartOffset(1000);
		fadeOut.setDuration(1000);
		fadeOut.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				PlusCoins.setVisibility(View.GONE);
			}
		});
		// false keeps each child's own interpolator instead of sharing one across the set.
		endGameScreen = new AnimationSet(false);
		endGameScreen.addAnimation(fadeIn);
		endGameScreen.addAnimation(fadeOut);

		// Set the hardware buttons to control the music
		this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Load the sound
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);

		// SoundPool.load returns ids that playSound later passes to play.
		SoundDeleteLetter = soundPool.load(this, R.raw.delete_letter, 1);
		SoundClickLetter = soundPool.load(this, R.raw.login_letter, 1);
		SoundLevelUp = soundPool.load(this, R.raw.win, 1);

		Flp_center_match = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		Flp_center_match.gravity = Gravity.CENTER;
		Flp_center_wrap = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Flp_center_wrap.gravity = Gravity.CENTER;
		createSpoiler();
		// On screens shorter than 500 the logo and its border shrink to 80 percent, for example
		// 200 to 160.
		if (Screen.getInstance().getHEIGHT() < 500) {
			FrameLayout CarLogoBorder = (FrameLayout) findViewById(R.id.carlogoBorder);
			ViewGroup.LayoutParams params = CarLogoBorder.getLayoutParams();
			params.width = (int) (params.width * 0.8);
			params.height = (int) (params.height * 0.8);
			CarLogoBorder.setLayoutParams(params);

			params = CarLogo.getLayoutParams();
			params.width = (int) (params.width * 0.8);
			params.height = (int) (params.height * 0.8);
			CarLogo.setLayoutParams(params);
		}

		// After 10 seconds, and then every 10 seconds, the hint buttons pulse one after another:
		// Hint1, then Hint2 only while it is enabled, then SnApiAsk, each started from the
		// previous one's end callback.
		HANDLER.postDelayed(new Runnable() {

			@Override
			public void run() {
				GameAnimation.hintScale(Hint1, new GameAnimation.AnimCallback() {

					@Override
					public void onEnd() {
						if(Hint2.isEnabled()) {
							GameAnimation.hintScale(Hint2, new GameAnimation.AnimCallback() {

								@Override
								public void onEnd() {
									GameAnimation.hintScale(SnApiAsk, null, false);
								}
							}, false);
						} else {
							GameAnimation.hintScale(SnApiAsk, null, false);
						}
					}
				}, false);
				// Posts itself again, so the loop runs until onDestroy removes the handler's
				// callbacks.
				HANDLER.postDelayed(this, 10000);
			}
		}, 10000);
	}

	/**
	 * Plays the exit animation on the Next button, then removes it and loads the next level.
	 */
	private void hideEndGameScreen() {
		Animation nextAnim = AnimationUtils.loadAnimation(this, R.anim.box_out);
		nextAnim.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The removal is posted rather than done inline, so it runs after this animation
				// callback returns.
				HANDLER.post(new Runnable() {

					@Override
					public void run() {
						mainView.removeView(NextButton);
					}
				});
				Utils.setAlpha(NextButton, 0);
				loadGame();
			}
		});
		Button nx = (Button) NextButton.findViewById(R.id.nextBut);
		nx.startAnimation(nextAnim);
	}

	private void loadGame() {
		// A new level starts with no wrong attempts, so the automatic ask-friends prompt can
		// trigger again.
		WrongAnswer = 0;

		// The id list stored by getRandomBrand through Utils.getWhere is split back on ", "; an
		// empty value means no rows have been used yet.
		String depwhere = getSharedPrefs().getString("DeprecatedID"+TYPE, "");
		if (depwhere != null && !"".equals(depwhere))
			deprecatedID = depwhere.split(", ");
		else
			deprecatedID = new String[0];

		// A nonzero NOW_ID means a level was in progress, so the same row is reloaded; if it
		// cannot be read, a random row is used, and the activity finishes when no row is found.
		if (getNowID(TYPE)!=0) {
			brand = new Row(getBrand(getNowID(TYPE)));
			if(brand.getError()) {
				brand = new Row(getRandomBrand(true, false));
				if(brand.getError()) {
					LevelActivity.super.finish();
					return;
				}
			}
		}
		else {
			brand = new Row(getRandomBrand(true, false));
			if(brand.getError()) {
				LevelActivity.super.finish();
				return;
			}
		}

		generateLetters();

		// Clears the previous level's buttons and the share-layout copies before new ones are
		// built.
		Letters.removeAllViews();
		Answer.removeAllViews();

		((FrameLayout) findViewById(R.id.sn_letters)).removeAllViews();
		((FrameLayout) findViewById(R.id.sn_answer)).removeAllViews();


		try {
			InputStream bms = this.getAssets().open("images/"+brand.getImage());
			Drawable d = Drawable.createFromStream(bms, null);
			bms.close();
			CarLogo.setImageDrawable(d);
			((ImageView) findViewById(R.id.sn_carlogo)).setImageDrawable(d);
		} catch (IOException e) {
			e.printStackTrace();
		}


		// The image for the Instagram share is built through a callback, so InstagramShareBitmap
		// stays unset until onSuccess runs.
		InstagramBitmap.createClusterBitmap(LevelActivity.this, new SuccessCallback(){
			@Override
			public void onSuccess(Bitmap toReturn) {
				InstagramShareBitmap = toReturn;
			}
		}, brand, letters, CURRENT_LANGUAGE);

		// Posting defers the build until after layout, so Letters.getWidth() returns a measured
		// width instead of zero.
		Letters.post(new Runnable() {
			@SuppressWarnings("deprecation")
			@Override
			public void run() {
				// Pool buttons take ids from 50; the second layout uses 0 and is a static copy
				// drawn into the share image.
				ButtonsLayout BT = new ButtonsLayout(LevelActivity.this, Row.setStringToHalf(Row.getButtonsStringFromArray(letters)), 50, false);
				BT.setButtonStyle(R.layout.layout_bukva);
				BT.recreateLayout(Letters.getWidth() - (Letters.getPaddingLeft() + Letters.getPaddingRight()));
				Letters.addView(BT, Flp_center_match);

				ButtonsLayout BT1 = new ButtonsLayout(LevelActivity.this, Row.setStringToHalf(Row.getButtonsStringFromArray(letters)), 0, false);
				BT1.setButtonStyle(R.layout.layout_bukva);
				BT1.recreateLayout(Letters.getWidth() - (Letters.getPaddingLeft() + Letters.getPaddingRight()));
				((FrameLayout) findViewById(R.id.sn_letters)).addView(BT1, Flp_center_match);

				Answer.post(new Runnable() {
					@SuppressWarnings("deprecation")
					@Override
					public void run() {
						// Answer slots take ids from 10 and are built after the pool, again posted
						// so that Answer has its measured width.
						ButtonsLayout BT = new ButtonsLayout(LevelActivity.this, brand.getAnswer(CURRENT_LANGUAGE), 10, true);
						BT.setButtonStyle(R.layout.layout_bukva2);
						BT.recreateLayout(Answer.getWidth());
						Answer.addView(BT);

						ButtonsLayout BT2 = new ButtonsLayout(LevelActivity.this, brand.getAnswer(CURRENT_LANGUAGE), 0, true);
						BT2.setButtonStyle(R.layout.layout_bukva2);
						BT2.recreateLayout(Answer.getWidth());
						((FrameLayout) findViewById(R.id.sn_answer)).addView(BT2);

						ShareLayout.setBackgroundResource(R.drawable.img_background);
						ShareLayout.setVisibility(View.VISIBLE);
						// The share layout is a square as wide as the screen.
						ShareLayout.setLayoutParams(new FrameLayout.LayoutParams(Screen.getInstance().getWIDTH(), Screen.getInstance().getWIDTH()));
						ShareLayout.post(new Runnable() {
							@Override
							public void run() {
								System.gc();

								try {
									// Renders the logo view into a bitmap, over white when it has
									// no background, and scales it to 256×256 for sharing. A
									// zero-sized view makes createBitmap throw
									// IllegalArgumentException, which is caught and leaves
									// ShareBitmap null.
									ShareBitmap = Bitmap.createBitmap(CarLogo.getWidth(), CarLogo.getHeight(), Bitmap.Config.ARGB_8888);
									Canvas canvas = new Canvas(ShareBitmap);

									Drawable bgDrawable =CarLogo.getBackground();
									if (bgDrawable!=null)
										bgDrawable.draw(canvas);
									else
										canvas.drawColor(Color.WHITE);

									CarLogo.draw(canvas);
									ShareBitmap = Bitmap.createScaledBitmap(ShareBitmap, 256, 256, false);
								} catch (IllegalArgumentException | OutOfMemoryError e) {
									ShareBitmap = null;
								}
								// Every pool button gets one shared SelectAnswer listener. When a
								// saved pool exists, an entry of " " marks a letter already placed
								// in a slot, so that button is hidden and disabled.
								SelectAnswer sa = new SelectAnswer();
								String[] ins_letters = Row.getSavedArray(getSharedPrefs(), "INS_LETTERS"+TYPE);

								if (ins_letters.length>1) {
									for (int i=0; i<letters.length;i++) {
										Button but = (Button) findViewById(50+i);
										if (but!=null){
											but.setOnClickListener(sa);
											if (ins_letters[i].equals(" ")) setDisabledBut(but);
										}
									}
								}
								else {
									for (int i=0; i<letters.length;i++) {
										Button but = (Button) findViewById(50+i);
										if (but!=null)
										but.setOnClickListener(sa);
									}
								}

								// Hides the filler letters again if hint 2 was already used on
								// this level.
								delWrongButtons();

								String[] ins_answer = Row.getSavedArray(getSharedPrefs(), "INS_ANSWER"+TYPE);
								ins_letters = Row.getSavedArray(getSharedPrefs(), "INS_LETTERS"+TYPE);
								// Rebuilds the filled slots from the saved state. Each non-blank
								// slot letter is paired with a hidden pool button holding the same
								// letter, so tapping the slot returns it there. Example: pool
								// [A,B,C,D], saved pool [" ",B," ",D] gives hidden [A,C] with ids
								// [50,52]; saved slots [C,A] link slot 10 to 52 and slot 11 to 50.
								if (ins_answer.length>1) {
									int[] toDisableButsId = new int[0];
									String[] toDisableButs = new String[0];
									for (int i=0; i<ins_letters.length; i++) {
										if (ins_letters[i].equals(" ")) {
											toDisableButs = ArrayHelper.addToArray(toDisableButs, letters[i]);
											toDisableButsId = ArrayHelper.addToArray(toDisableButsId, 50+i);
										}
									}
									for (int i=0; i<answer.length; i++) {
										Button but = (Button) findViewById(10+i);
										if (but!=null && !ins_answer[i].equals(" ")) {
											int charid = ArrayHelper.findPos(toDisableButs, ins_answer[i]);
											// A positive findPos result is used as one past the
											// array index, so zero means the letter was not found
											// and the slot is left empty.
											if (charid>0) {
												but.setOnClickListener(new deSelectAnswer(toDisableButsId[charid-1]));
												toDisableButs = ArrayHelper.delFromArray(toDisableButs, toDisableButs[charid-1]);
												toDisableButsId = ArrayHelper.delFromArray(toDisableButsId, toDisableButsId[charid-1]);
												but.setText(ins_answer[i]);
											}
										}
									}
									// Hinted slots are restored last, overwriting any slot that a
									// hint filled.
									checkHintLetters();
								}
							}
						});
						// Input is unblocked only once the new answer buttons exist.
						isEndGameScreenShowed=false;
					}
				});
			}
		});

		// Five seconds after a level loads, an interstitial is requested on every Nth level, where
		// N is the "InterstitialAD" config value with a default of 1. Example: with N=3 and level
		// 2, (2+1)%3 is 0, so an ad is loaded.
		HANDLER.postDelayed(new Runnable() {

			@Override
			public void run() {
				if ((getLevel(TYPE)+1)%Config.getConfig().getInt("InterstitialAD", 1)==0) {
					AdRequest adRequest = new AdRequest.Builder()
					.addNetworkExtrasBundle(AdColonyAdapter.class, AdColonyBundleBuilder.build())
					.build();
					interstitial.loadAd(adRequest);
					AdShowing = true;
				}
			}
		}, 5000);
	}

	/**
	 * Uses the saved pool if it holds more than two entries; otherwise it builds a new pool from
	 * the answer letters plus shuffled filler characters and saves it.
	 */
	private void generateLetters() {
		if (!brand.getError()) {
			answer = brand.getLetters(CURRENT_LANGUAGE);
			String[] let = Row.getSavedArray(getSharedPrefs(), "Letters"+TYPE);
			if (let.length>2)
				letters = let;
			else {
				int lettersCount = Config.lettersMinCount;
				// The pool size is the configured minimum unless the answer has more than 12
				// letters; then it is length+2, rounded up to an even number. Example: 13 gives
				// 15, then 16; 14 gives 16.
				if (answer.length>12) {
					lettersCount = answer.length+2;
					if (lettersCount%2>0)
						lettersCount++;
				}
				String[] myChars = ArrayHelper.shuffleArray(Config.CHARS);
				letters = answer;
				int i=0;
				// Appends filler characters that are not already in the pool, walking the shuffled
				// Config.CHARS in order, until the target size is reached.
				do {
					if (!ArrayHelper.find(letters, myChars[i]))
						letters = ArrayHelper.addToArray(letters, myChars[i]);
					i++;
				}
				while (letters.length<lettersCount);
				letters = ArrayHelper.shuffleArray(letters);

				Row.saveArray(getSharedPrefs(), "Letters"+TYPE, letters);

			}
		}
	}

	@SuppressWarnings("deprecation")
	private void createSpoiler() {
		LayoutInflater inflater = (LayoutInflater) getBaseContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		FrameLayout Spoiler = (FrameLayout) findViewById(R.id.spoiler);
		FrameLayout SpoilerInflate = (FrameLayout) inflater.inflate(R.layout.spoiler, null);
		View view = SpoilerInflate.findViewById(R.id.settings);
		((FrameLayout) view.getParent()).removeView(view);
		Spoiler.addView(SpoilerInflate);

		Level = (TextView) SpoilerInflate.findViewById(R.id.level);
		Money = (Button) SpoilerInflate.findViewById(R.id.money);
	}

	@Override
	public void onRefreshScreen() {
		super.onRefreshScreen();
		// Shows the next level number, capped at the level count. Example: level 10 of 10 gives
		// 11, which is shown as 10.
		int l = getLevel(TYPE)+1;
		if (l>getLevelCount(TYPE)) l--;
		Level.setText(Integer.toString(l));
		Money.setText(getMoney()+"");
	}

	/**
	 * Entry point for both hint buttons; ignored during animations, on the end screen or while the
	 * panel is open. Each tap on hint 1 shows a video ad before the coin check picks the dialog.
	 */
	public void hintClick(View v) {
		if (!isAnimRunning() && !isEndGameScreenShowed && !Dialog.isShown()) {
			switch (v.getId()) {
			case R.id.hint1:
				AdColonyVideoAd ad = new AdColonyVideoAd( Config.getConfig().getString("AdColony_ZONE_ID") );
				ad.show();
				if(getMoney()-Config.CoinsPerHint[0]<0)
					showDialog("no_money");
				else
					showDialog("hint1");
				break;
			case R.id.hint2:
				if(getMoney()-Config.CoinsPerHint[1]<0)
					showDialog("no_money");
				else {
					// Hint 2 can be bought once per level; the BlockHint2 flag makes a later tap
					// show the already-used message.
					if(getSharedPrefs().getBoolean("BlockHint2"+TYPE, false)) 
						showDialog("hint_used");
					else
						showDialog("hint2");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds a confirm dialog for a hint or an informational one for no coins or hint used. An
	 * empty cancel label leaves out the negative button.
	 */
	private void showDialog(final String what) {
		if (!isAnimRunning() && !isEndGameScreenShowed) {

			String message = "";
			String string1 = getResources().getString(R.string.OK);
			String string2 = getResources().getString(R.string.CANCEL);

			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

			switch (what) {
			case "hint1":
				message = getResources().getString(R.string.HINT_ONE);
				break;
			case "hint2":
				message = getResources().getString(R.string.HINT_TWO);
				break;
			case "no_money":
				message = getResources().getString(R.string.NO_MONEY);
				string2 = "";
				break;
			case "hint_used":
				message = getResources().getString(R.string.HINT_USED);
				string2 = "";
				break;
			default:
				break;
			}
			getTracker().send(new HitBuilders.EventBuilder()
			.setCategory("Alert Dialog")
			.setAction("show dialog")
			.setLabel(message)
			.build());
			alertDialogBuilder.setMessage(message);

			// OK runs the bought hint. For the no-coins case it opens the coin panel by clicking
			// the Money button; for hint used it does nothing.
			if (!"".equals(string1))
				alertDialogBuilder
				.setPositiveButton(string1,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						switch (what) {
						case "hint1":
							hint1(false);
							break;
						case "hint2":
							hint2();
							break;
						case "no_money":
							Money.performClick();
							break;
						default:
							break;
						}
					}
				});
			if (!"".equals(string2))
				alertDialogBuilder
				.setNegativeButton(string2,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
					}
				});

			// create alert dialog
			alertDialog = alertDialogBuilder.create();
			// The alert is not shown while the activity is finishing or while the slide-in panel
			// is open.
			if (!isFinishing() && !Dialog.isShown())
				alertDialog.show();
		}
	}

	/**
	 * Toggles the slide-in panel for the coin button and the ask-friends button. The panel closes
	 * when the tap matches the open dialog type, and otherwise opens the matching dialog.
	 */
	public void dialogClick(final View v) {
		if (!isAnimRunning() && !isEndGameScreenShowed) {

			if (!isFinishing() && alertDialog!=null) alertDialog.dismiss();

			if (dg==null || !dg.getClass().isInstance(SettingsDialog.class) || v.getId()==R.id.snapiask) {
				if (Dialog.isShown()) {
					// While the panel is open, tapping the other panel's button is ignored; only
					// the button of the dialog that is showing, or any tap when dg is null, closes
					// it.
					if ((v.getId()!=R.id.money || dg==null || dg.getClass().getSimpleName().equals("MoneyDialog")) && (v.getId()!=R.id.snapiask || dg==null || dg.getClass().getSimpleName().equals("SnApiDialog")))
						closeDialog();
				}
				else {
					Dialog.removeAllViews();
					Dialog.setVisibility(View.VISIBLE);
					Animation anim = AnimationUtils.loadAnimation(this, R.anim.dialog_in);
					anim.setAnimationListener(new AnimationListener() {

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
					if (v.getId()==R.id.money)
						dg = new MoneyDialog(this, getResources().getString(R.string.COINS), R.drawable.img_buy4x);
					else if (v.getId()==R.id.snapiask) {
						if(Utils.isRus() && ShareBitmap != null) {
							Bitmap.createBitmap(ShareBitmap);
						}
						// Fills the share-text template with the answer length and the pool
						// letters, with commas removed.
						String possibleLetters = getResources().getString(R.string.shareGameTW).replace("{count}", String.valueOf(answer.length)).replace("{possible_letters}", Utils.getWhere(letters).replace(",", ""));

						// Answers of more than 4 letters use the letters1 word and shorter ones
						// letters2.
						if(answer.length>4)
							possibleLetters = possibleLetters.replace("{letters_string}", getResources().getString(R.string.letters1));
						else
							possibleLetters = possibleLetters.replace("{letters_string}", getResources().getString(R.string.letters2));

						dg = new SnApiDialog(this, getResources().getString(R.string.ASK_FRIENDS), possibleLetters, brand);
					}
					// Closing the dialog from inside calls dialogClick with the same view again,
					// which takes the close path because the panel is still shown.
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

					Dialog.addView(dg); 
				}
			}

		}


	}

	/**
	 * Plays the exit animation; only at its end is the panel emptied and hidden, dg cleared and
	 * the bottom ad resumed.
	 */
	private void closeDialog() {
		Animation anim = AnimationUtils.loadAnimation(LevelActivity.this, R.anim.dialog_out);
		anim.setAnimationListener(new AnimationListener() {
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

	@Override
	public boolean onKeyDown(int keyCode, @NonNull KeyEvent event) {
		boolean handled = false;
		// The first Back press closes the open panel; otherwise Back is handled by the base
		// activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0) && Dialog.isShown() && !isAnimRunning())
		{
			closeDialog();
			handled = true;
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}

		return handled; 
	}

	/**
	 * Closes the panel if one is open; otherwise leaves the activity.
	 */
	public void finishHim(View v) {
		if (Dialog.isShown()) closeDialog();
		else LevelActivity.super.finish();
	}

	/**
	 * Animates a copy of the pool button flying from its place to the target slot. The slot gets
	 * its letter and is disabled at once, and the pool button is hidden.
	 */
	private void setHintButton(final int butId, final int answerButId) {
		final Button but = (Button) findViewById(butId);
		final Button answerBut = (Button) findViewById(answerButId);

		int[] selectedButCoords = Utils.getCoords(MainView, but, Screen.getInstance().getWIDTH(), Screen.getInstance().getHEIGHT());
		int[] butCoords = Utils.getCoords(MainView, answerBut, Screen.getInstance().getWIDTH(), Screen.getInstance().getHEIGHT());
		final Button animBut = (Button) getLayoutInflater().inflate(R.layout.layout_bukva, null);
		animBut.setText(but.getText());
		RelativeLayout.LayoutParams mylp = new RelativeLayout.LayoutParams(but.getWidth(), but.getHeight());
		mylp.leftMargin = selectedButCoords[0];
		mylp.topMargin = selectedButCoords[1];
		mainView.addView(animBut, mylp);
		answerBut.setText(but.getText());
		answerBut.setEnabled(false);
		answerBut.setTextColor(Color.rgb(44, 43, 43));

		setDisabledBut(but);

		GameAnimation butAnim = new GameAnimation(animBut, new AnimationListener(){

			@Override
			public void onAnimationStart(Animation anim) {
				setAnim(true);
			}

			@Override
			public void onAnimationEnd(Animation anim) {
				setAnim(false);
				// Green text marks a hinted slot: saveChars stores it as "1", and setButtonsColor
				// skips it when flashing.
				answerBut.setTextColor(Color.GREEN);
				checkAnswer();
				HANDLER.post(new Runnable() {

					@Override
					public void run() {
						if (animBut!=null)
							mainView.removeView(animBut);
					}
				});
			}

			@Override
			public void onAnimationRepeat(Animation anim) {
			}
		});

		butAnim.moveView(selectedButCoords[0], butCoords[0], selectedButCoords[1], butCoords[1], Config.ButAnimDuration);
	}

	/**
	 * Places one correct letter. A user call charges Config.CoinsPerHint[0] first and returns if
	 * coins are short; the recursive call passes true, so the same hint is not charged twice.
	 */
	private void hint1(boolean callProgramm) {
		if (!callProgramm) {
			if(getMoney()-Config.CoinsPerHint[0]<0)
				return;
			else {
				setMoney(-Config.CoinsPerHint[0]);
				onRefreshScreen();
				getTracker().send(new HitBuilders.EventBuilder()
				.setCategory("HINT")
				.setAction("Show correct letter")
				.setLabel(getResources().getString(R.string.HINT_ONE))
				.build());
			}
		}

		int[] wrongButsId = new int[0];
		int[] emptyButsId = new int[0];

		// Sorts the slots into empty ones and ones holding a wrong letter.
		for (int i=0; i<=answer.length; i++) {
			Button but  = (Button) findViewById(i+10);
			if (but!=null) {
				if (but.getText().toString().isEmpty()) {
					emptyButsId = ArrayHelper.addToArray(emptyButsId, i);
				}
				if (!but.getText().toString().equals(answer[i]) && !but.getText().toString().isEmpty()) {
					wrongButsId = ArrayHelper.addToArray(wrongButsId, i);
				}
			}
		}

		if (emptyButsId.length>0) {
			final int[] emptyButsIds = ArrayHelper.shuffleArray(emptyButsId);
			// Picks a random empty slot. If the letter it needs sits in a wrong slot, that slot is
			// clicked first so its deSelectAnswer returns the letter to the pool.
			final int wrongButId = findWrongBut(answer[emptyButsIds[0]]);
			if(wrongButId!=0) {
				Button wrongBut = (Button) findViewById(wrongButId);
				wrongBut.performClick();
				// Waits 300 ms before searching the pool, which then contains the returned letter,
				// and animating it into the empty slot.
				HANDLER.postDelayed(new Runnable() {

					@Override
					public void run() {
						int correctButId = findCorrectBut(answer[emptyButsIds[0]]);
						if (correctButId!=0) {
							playSound(SoundClickLetter);
							setHintButton(correctButId, emptyButsIds[0]+10);
						}
					}
				}, 300);
			} else {

				int correctButId = findCorrectBut(answer[emptyButsIds[0]]);
				if (correctButId!=0) {
					playSound(SoundClickLetter);
					setHintButton(correctButId, emptyButsIds[0]+10);
				}
			}
		} else if (wrongButsId.length>0) {
			Button wrongBut = (Button) findViewById(ArrayHelper.shuffleArray(wrongButsId)[0]+10);
			wrongBut.performClick();
			hint1(true);
		}

	}

	/**
	 * Returns every misplaced letter to the pool by clicking its slot, marks the hint used, then
	 * charges Config.CoinsPerHint[1].
	 */
	private void hint2() {
		if(getMoney()-Config.CoinsPerHint[1]<0 || getSharedPrefs().getBoolean("BlockHint2"+TYPE, false))
			return;
		else {
			for (int i=0; i<answer.length; i++) {
				Button but = (Button) findViewById(i+10);
				if (but!=null && !ArrayHelper.find(answer, but.getText().toString())) {
					but.performClick();
				}
			}
			// commit writes the block synchronously, so delWrongButtons reads true when it runs.
			getSharedPrefs().edit().putBoolean("BlockHint2"+TYPE, true).commit();
			
			setMoney(-Config.CoinsPerHint[1]);
			onRefreshScreen();
			
			getTracker().send(new HitBuilders.EventBuilder()
			.setCategory("HINT")
			.setAction("Delete wrong letters")
			.setLabel(getResources().getString(R.string.HINT_TWO))
			.build());

			// After 100 ms, hides every pool letter not in the answer, including the letters just
			// returned.
			HANDLER.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					delWrongButtons();
				}
			}, 100);
		}
	}

	/**
	 * Re-applies saved hint marks: slots saved as "1" get the correct letter in green and lose
	 * their click listener, so they cannot be cleared.
	 */
	private void checkHintLetters() {
		String[] hint_letters = Row.getSavedArray(getSharedPrefs(), "HINT_LETTERS"+TYPE);
		if (hint_letters.length>1) {	
			for (int i=0; i<answer.length; i++) {
				Button but = (Button) findViewById(i+10);
				if (but!=null && hint_letters[i].equals("1")) {
					but.setOnClickListener(null);
					but.setTextColor(Color.GREEN);
					but.setText(answer[i]);
				}
			}
		}
	}

	/**
	 * Only after hint 2 was used: hides each pool button whose letter is not in the answer and
	 * disables Hint2 for the rest of the level.
	 */
	private void delWrongButtons() {
		if(getSharedPrefs().getBoolean("BlockHint2"+TYPE, false)) {
			for (int i=0; i<letters.length; i++) {
				Button but = (Button) findViewById(i+50);
				if (but!=null && !ArrayHelper.find(answer, but.getText().toString())) {
					setDisabledBut(but);
				}
			}
			Hint2.setEnabled(false);
		}
	}

	/**
	 * Returns the id of the first slot holding this letter where it does not belong, or 0 if there
	 * is none.
	 */
	private int findWrongBut(String text) {
		for (int i=0; i<answer.length; i++) {
			Button but = (Button) findViewById(i+10);
			if(but!=null && !but.getText().toString().equals(answer[i]) && but.getText().toString().equals(text)) {
				return but.getId();
			}
		}
		return 0;
	}

	/**
	 * Returns the id of the first visible pool button with this letter, or 0. Hidden buttons have
	 * empty text, so they never match.
	 */
	private int findCorrectBut(String text) {
		for (int i=0; i<=letters.length; i++) {
			Button but = (Button) findViewById(i+50);
			if (but!=null && !but.getText().toString().isEmpty() && but.getText().toString().equals(text)) {
				return but.getId();
			}
		}
		return 0;
	}
	
	/**
	 * Returns the id of the first empty slot. When every slot is filled, it checks the answer and
	 * returns 0, so the tap places nothing.
	 */
	private int getFreeBut() {
		int butId = 0;
		for (int i=0; i<=answer.length; i++) {
			Button but = (Button) findViewById(i+10);
			if(but!=null && but.getText().toString().isEmpty()) {
				return but.getId();
			} else if (i>=answer.length) {
				// no free slot left: the answer is complete
				checkAnswer();
			}
		}
		return butId;
	}

	/**
	 * Saves the slot letters, the hint marks and the pool under the per-level keys; blank entries
	 * are stored as " " because loadGame treats " " as empty.
	 */
	private void saveChars() {
		String[] answerSave = new String[0];
		String[] hintsSave = new String[0];
		for (int i=0; i<answer.length; i++) {

			Button but = (Button) findViewById(i+10);

			if (but!=null) {
				String s = but.getText().toString();
				if (s.isEmpty()) s=" ";
				answerSave = ArrayHelper.addToArray(answerSave, s);

				ColorStateList mList = but.getTextColors();
				// Green text is saved as "1" and read by checkHintLetters on restore.
				if(mList.getDefaultColor() == Color.GREEN && !s.isEmpty())
					hintsSave = ArrayHelper.addToArray(hintsSave, "1");
				else 
					hintsSave = ArrayHelper.addToArray(hintsSave, "0");
			}
		}
		Row.saveArray(getSharedPrefs(), "INS_ANSWER"+TYPE, answerSave);
		Row.saveArray(getSharedPrefs(), "HINT_LETTERS"+TYPE, hintsSave);

		String[] letterSave = new String[0];
		for (int i=0; i<letters.length; i++) {
			Button but = (Button) findViewById(i+50);
			if (but!=null) {
				String s = but.getText().toString();
				if (s.isEmpty()) s=" ";
				letterSave = ArrayHelper.addToArray(letterSave, s);
			}
		}
		Row.saveArray(getSharedPrefs(), "INS_LETTERS"+TYPE, letterSave);
	}


	/**
	 * Saves the state on every call, so even a partial answer survives a restart. It then returns
	 * while any slot is empty and otherwise compares each slot with the answer.
	 */
	private void checkAnswer() {
		if (!isEndGameScreenShowed) {

			saveChars();

			for (int i = 0; i < answer.length; i++) {
				Button but = (Button) findViewById(i + 10);
				if (but!=null && but.getText().toString().isEmpty()) return;
			}

			boolean wrong = false;
			for (int i = 0; i < answer.length; i++) {
				Button but = (Button) findViewById(i + 10);
				if (but!=null && !answer[i].equals(but.getText().toString())) {
					wrong = true;
					break;
				}
			}

			vibrate(wrong);

			if (wrong) {
				buttonsWrong();
			} else {
				WrongAnswer=0;
				// A solved level adds Config.CoinsPerLevel, raises LEVEL and clears the per-level
				// keys. It also resets the social bonus flags and the hint-2 block.
				setMoney(Config.CoinsPerLevel);
				// NOW_ID 0 makes the next loadGame pick a new random row instead of reloading this
				// one.
				getSharedPrefs().edit().putInt("LEVEL"+TYPE, getLevel(TYPE)+1)
									   .putString("Letters"+TYPE, "")
									   .putString("INS_ANSWER"+TYPE, "")
									   .putString("INS_LETTERS"+TYPE, "")
									   .putString("HINT_LETTERS"+TYPE, "")
									   .putInt("NOW_ID"+TYPE, 0)
									   .putBoolean("FbSocBonus", false)
									   .putBoolean("VkSocBonus", false)
									   .putBoolean("TwiSocBonus", false)
									   .putBoolean("BlockHint2"+TYPE, false)
									   .commit();
				onRefreshScreen();
				Hint2.setEnabled(true);
				playSound(SoundLevelUp);
				showEndGameScreen();
			}
		}
	}

	/**
	 * Hides a button by making it transparent, disabling it and clearing its text; empty text is
	 * what the lookups treat as free or used.
	 */
	private void setDisabledBut(Button but) {
		Utils.setAlpha(but, 0);
		but.setEnabled(false);
		but.setText("");
	}

	/**
	 * Click handler for pool letters: moves the letter into the first free slot, hides the pool
	 * button and checks the answer.
	 */
	public class SelectAnswer implements OnClickListener {

		@Override
		public void onClick(View v) {
			if (!isAnimRunning() && !Dialog.isShown() && !isEndGameScreenShowed) {

				int freeId = getFreeBut();

				if (freeId!=0) {
					playSound(SoundClickLetter);

					Button but = (Button) findViewById(freeId);
					Button selectedBut = (Button) findViewById(v.getId());

					but.setText(selectedBut.getText());
					but.setTextColor(Color.rgb(44, 43, 43));
					setDisabledBut((Button) v);
					but.setTextColor(Color.WHITE);

					// Links the slot back to the pool button it came from, so tapping the slot
					// undoes the move.
					but.setOnClickListener(new deSelectAnswer(v.getId()));
					checkAnswer(); 
				}
			}
		}

	}

	/**
	 * Click handler for a filled slot: clears the slot and removes its listener, then restores the
	 * letter to the pool button whose id was given to the constructor.
	 */
	public class deSelectAnswer implements OnClickListener {
		int butId;

		public deSelectAnswer(int selectedInt) {
			butId =  selectedInt;
		}

		@Override
		public void onClick(View v) {
			if (!isAnimRunning() && !Dialog.isShown() && !isEndGameScreenShowed) {
				Button selectedBut = (Button) v;
				Button but = (Button) findViewById(butId);
				CharSequence Char = selectedBut.getText();
				selectedBut.setText("");
				selectedBut.setOnClickListener(null);
				if (but!=null) {
					but.setText(Char);
					playSound(SoundDeleteLetter);
					Utils.setAlpha(but, 1);

					but.setEnabled(true);
					checkAnswer();
				}
			}
		}
	}

	private void vibrate(boolean negative) {

		if (isVibroActive()) {
			if (!negative) {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// Vibrate for 500 milliseconds
				v.vibrate(500);
			} else {
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				// Pattern of no delay, buzz 150 ms, pause 100 ms, buzz 150 ms; -1 plays it once
				// without repeating.
				long[] pattern = { 0, 150, 100, 150 };
				v.vibrate(pattern, -1);
			}
		}
	}

	private void playSound(int soundID) {
		if(isSoundActive()) { 
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			// Plays at the music stream's current level as a fraction of its maximum. Example: 7
			// of 15 gives about 0.47.
			float volume = actualVolume / maxVolume;
			soundPool.play(soundID, volume, volume, 1, 0, 1f);
		}
	}

	/**
	 * Recolors every slot except hinted green ones.
	 */
	private void setButtonsColor(int color) {
		for (int i=0; i<=answer.length; i++) {
			Button but = (Button) findViewById(i+10);
			if (but!=null) {
				ColorStateList mList = but.getTextColors();
				if(mList.getDefaultColor() != Color.GREEN)
					but.setTextColor(color);
			}
		}
	}

	/**
	 * Flashes the slots red and white three times, 100 ms apart, about 600 ms in all, while
	 * setAnim(true) blocks other input.
	 */
	private void buttonsWrong() {
		setAnim(true);
		HANDLER.postDelayed(new Runnable() {
			@Override
			public void run() {
				setButtonsColor(Color.RED);
				HANDLER.postDelayed(new Runnable() {
					@Override
					public void run() {
						setButtonsColor(Color.WHITE);
						HANDLER.postDelayed(new Runnable() {
							@Override
							public void run() {
								setButtonsColor(Color.RED);
								HANDLER.postDelayed(new Runnable() {
									@Override
									public void run() {
										setButtonsColor(Color.WHITE);
										HANDLER.postDelayed(new Runnable() {
											@Override
											public void run() {
												setButtonsColor(Color.RED);
												HANDLER.postDelayed(new Runnable() {
													@Override
													public void run() {
														setButtonsColor(Color.WHITE);
														setAnim(false);
														// The first wrong answer only counts; the second
														// opens the ask-friends panel and sets the counter
														// to 2, so it does not open again on this level.
														if (WrongAnswer==1) {
															SnApiAsk.performClick();
															WrongAnswer = 2;
														} else if (WrongAnswer==0)
															WrongAnswer++;
													}
												}, 100);
											}
										}, 100);
									}
								}, 100);
							}
						}, 100);
					}
				}, 100);
			}
		}, 100);
	}

	/**
	 * Blocks input, removes the pool and places the Next button just below the answer area,
	 * aligned with the pool's left edge.
	 */
	private void showEndGameScreen() {
		isEndGameScreenShowed = true;
		Utils.setAlpha(NextButton, 0);
		Letters.removeAllViews();
		int[] answerButCoords = Utils.getCoords(MainView, Answer, Screen.getInstance().getWIDTH(), Screen.getInstance().getHEIGHT());
		int[] selectedButCoords = Utils.getCoords(MainView, Letters, Screen.getInstance().getWIDTH(), Screen.getInstance().getHEIGHT());
		RelativeLayout.LayoutParams mylp = new RelativeLayout.LayoutParams(Letters.getWidth(), LayoutParams.MATCH_PARENT);
		mylp.leftMargin = selectedButCoords[0];
		mylp.topMargin = answerButCoords[1] + Answer.getHeight();
		mainView.addView(NextButton, mylp);

		Animation nextAnim = AnimationUtils.loadAnimation(this, R.anim.box_in);
		nextAnim.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Utils.setAlpha(NextButton, 1);
				PlusCoins.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
		// The coin reward animation starts when the button's entrance animation has had time to
		// finish.
		HANDLER.postDelayed(new Runnable() { 
			@Override
			public void run() {
				PlusCoins.startAnimation(endGameScreen);
			}
		}, nextAnim.getDuration());
		NextButton.startAnimation(nextAnim);

		Animation letAnim = AnimationUtils.loadAnimation(this, R.anim.anim_let);
		letAnim.setRepeatMode(Animation.REVERSE);
		letAnim.setRepeatCount(Animation.INFINITE);
		Animation letAnim2 = AnimationUtils.loadAnimation(this, R.anim.anim_let2);
		letAnim2.setRepeatMode(Animation.REVERSE);
		letAnim2.setRepeatCount(Animation.INFINITE);

		// Every answer letter wobbles endlessly, with odd and even positions in each row using the
		// two animations.
		ButtonsLayout bt1 = (ButtonsLayout) Answer.getChildAt(0);
		for (int i=0; i<bt1.getChildCount(); i++) {
			LinearLayout l = (LinearLayout) bt1.getChildAt(i);
			for (int j=0; j<l.getChildCount(); j++) {
				View v = l.getChildAt(j);
				if (j%2>0)
					v.startAnimation(letAnim);
				else 
					v.startAnimation(letAnim2);
			}
		}
	}

	/**
	 * Shows the interstitial only if it has loaded and ads are enabled; AdShowing is cleared so it
	 * is not shown twice.
	 */
	private void displayInterstitial() {
		if (interstitial.isLoaded() && isAdsActive()) {
			AdShowing = false;
			interstitial.show();
		}
	}

	/**
	 * Picks a random unused row, first among rows flagged `first` and then among all. On success
	 * it records the row id, clears the saved pool and stores NOW_ID. When nothing is left, it
	 * sets END_GAME and returns null.
	 */
	private String[] getRandomBrand(boolean first, boolean recursion) {
		String[] brand = new String[Row.WHAT_SELECT.length];
		String where = Utils.getWhere(deprecatedID);
		String firstStatus = "AND `first`='1' ";
		if (!first)
			firstStatus = "";

		// The where string lists the used ids, so NOT IN excludes them, and RANDOM() with LIMIT 1
		// returns at most one row.
		Cursor queryCursor = getDB().query(false, Config.TABLE_NAME, Row.WHAT_SELECT, "_id not in ("+where+") "+firstStatus+"Order BY RANDOM() LIMIT 1", null, null, null, null, null);

		queryCursor.moveToFirst();
		if (!queryCursor.isAfterLast()) {
			do {
				for (int i=0; i<Row.WHAT_SELECT.length; i++)
					brand[i] = queryCursor.getString(i);
			} while (queryCursor.moveToNext());
			queryCursor.close();

			deprecatedID = ArrayHelper.addToArray(deprecatedID, brand[0]);
			String[] sv = new String[1];
			sv[0] = "";
			// A one-element pool is too short for generateLetters (it needs more than two
			// entries), so a new pool is built for this row.
			Row.saveArray(getSharedPrefs(), "Letters"+TYPE, sv);
			getSharedPrefs().edit().putString("DeprecatedID"+TYPE, Utils.getWhere(deprecatedID)).commit();
			getSharedPrefs().edit().putInt("NOW_ID"+TYPE, Integer.parseInt(brand[0])).commit();
		}
		else {
			queryCursor.close();
			// With no match among `first` rows it retries once over all rows, and the call with
			// first=false ends the search.
			if(!first && !recursion) {
				getSharedPrefs().edit().putBoolean("END_GAME"+TYPE, true).commit();
				brand = null;
			}
			else
				brand = getRandomBrand(false, recursion);
		}
		return brand;
	}

	/**
	 * Reads one row by id into an array in Row.WHAT_SELECT order; returns null if no row has that
	 * id.
	 */
	private String[] getBrand(int ID) {
		String[] brand = new String[Row.WHAT_SELECT.length];

		Cursor queryCursor = getDB().query(false, Config.TABLE_NAME, Row.WHAT_SELECT, "_id='"+ID+"' LIMIT 1", null, null, null, null, null);

		queryCursor.moveToFirst();
		if (!queryCursor.isAfterLast()) 
			do {
				for (int i=0; i<Row.WHAT_SELECT.length; i++)
					brand[i] = queryCursor.getString(i);
			} while (queryCursor.moveToNext());
		else {
			brand = null;
		}
		queryCursor.close();

		return brand;
	}

	@Override
	public void onResume() {
		super.onResume();
		// A locale change while paused closes the level, because its letters were built for the
		// old language.
		if(CURRENT_LANGUAGE != getCurrentLanguage())
			LevelActivity.super.finish();
		else {
			AdColony.resume( this );
			AdBottom.resume();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		AdColony.pause();
		AdBottom.pause();
	}
	
	/**
	 * Returns a copy of the Instagram image for SocType.IN and of the logo image for other types;
	 * if the source has not been built, the copy fails and null is returned.
	 */
	public Bitmap getShareBitmap(SocType type) {
		System.gc();
		Bitmap toReturn = null;
		try {
			if(type==SocType.IN)
				toReturn = Bitmap.createBitmap(InstagramShareBitmap);
			else
				toReturn = Bitmap.createBitmap(ShareBitmap);
		} catch (Exception e) {
		}
		return toReturn;
	}

	@Override
	public void onDestroy() {
		if (ShareBitmap!=null)
			ShareBitmap.recycle();
		// Removes the 10-second hint pulse and any pending flash or ad steps before the sound pool
		// is released.
		HANDLER.removeCallbacksAndMessages(null);
		soundPool.release();
		super.onDestroy();
	}
}
