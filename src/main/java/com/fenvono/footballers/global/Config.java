package com.fenvono.footballers.global;

import android.content.Context;

import com.fenvono.api.config.LoadConfig;
import com.fenvono.api.curl.HTTPHelper;

/**
 * Shared constants and the one runtime LoadConfig instance; the ad, social and link values below
 * can be replaced by Config.load from the server.
 */
public final class Config {
	static final String DB_NAME = "fb2.sqlite3";//db name
	static final int DB_VERSION = 2;//db version
	/**
	 * Concatenated straight into the SQL text in GameActivity.getLevelCount, so it must be a bare
	 * table name.
	 */
	public static final String TABLE_NAME = "brands";//table name
	
	public static final int ButAnimDuration = 100;//animation duration
	public static final int lettersMinCount = 14;//letters min count
	public static final int CoinsPerLevel = 10;//coins per level
	/**
	 * Same as the balance GameActivity.getMoney reports when nothing is stored (167 + 33 = 200).
	 */
	public static final int StartCoins = 200;//first boot coins

	/**
	 * Order matters: Purchases.onSuccess matches ids by index 0..4 and credits the integer after
	 * "_", so "buy_910" adds 910 coins.
	 */
	public static final String[] Purchases = {//InApp products, the number after "_" is the coins amount
			"buy_375",
			"buy_910",
			"buy_2720",
			"buy_6125",
			"buy_14625"};
	public static final String[] CHARS = {//alphabet
			"A","B","C","D","E","F" ,"G","H","I","J","K","L","M",
			"N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
	//coins per hint
	public static final int[] CoinsPerHint = {60,90};
	
	//load initial configuration
	private static LoadConfig config = (LoadConfig) new LoadConfig()
			.putString("AdMob_Bottom","YOUR_ADMOB_BOTTOM_UNIT_ID")
			.putString("AdMob_Interstitial","YOUR_ADMOB_INTERSTITIAL_UNIT_ID")
			.putString("AdColony_APP_ID","YOUR_ADCOLONY_APP_ID")
			.putString("AdColony_ZONE_ID","YOUR_ADCOLONY_ZONE_ID")
			.putString("FB_APP_ID","YOUR_FB_APP_ID")
			.putString("FB_namespace","YOUR_FB_NAMESPACE")
			.putString("FB_object","gameask")
			.putString("FB_action","ask_friends")
			.putString("VK_APP_ID","YOUR_VK_APP_ID")
			.putString("TW_APP_CONSUMER","")
			.putString("TW_APP_SECRET","")
			.putString("defaultSocLink","https://play.google.com/store/apps/details?id=com.fenvono.footballers")
			.putString("defaultSocIcon","https://assets.example/images/android/com.fenvono.footballers/icon.png")
			.putString("defaultSocFbLink","https://share.example/app")
			.putString("defaultSocVkIcon","YOUR_VK_PHOTO_ID")
			.putString("SocPath","https://assets.example/images/android/com.fenvono.footballers/brands2/")
			.putInt("InterstitialAD",3);

	//application config
	public static LoadConfig getConfig() {
		return config;
	}

	//load application config from server(with listener)
	public static void load(Context context, LoadConfig.OnSuccessListener lst) {
		// Builds a new HTTPHelper on every call; both overloads reload the same shared instance
		// returned by getConfig().
		getConfig().load(new HTTPHelper(context), lst);
	}
	//load application config from server
	public static void load(Context context) {
		getConfig().load(new HTTPHelper(context));
	}

}
