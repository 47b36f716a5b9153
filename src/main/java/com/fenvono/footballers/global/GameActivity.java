/*
 * Base activity for the game screens: it makes the window full screen, opens the database named in
 * Config and wraps the default preferences in ObscuredSharedPreferences, then hands both to
 * subclasses. Coins, levels, current ids, the visit count and the settings toggles are all read
 * and written through that one preferences object. On every pause and resume the level, money and
 * visit count are passed to getHTTP().helperFunc, and the remote config is reloaded.
 */
package com.fenvono.footballers.global;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvono.api.BaseActivity;
import com.fenvono.api.util.ExternalDbOpenHelper;
import com.fenvono.api.util.ObscuredSharedPreferences;

public class GameActivity extends BaseActivity {

	protected View MainView;
	//activity preferences 
	private SharedPreferences SharedPrefs;
	//to edit DB
	private SQLiteDatabase DB;
	//animation running marker
	private boolean animRun;
	//count of visits 
	private static int visitCount =0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//set activity on full(clean) screen
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);
		MainView = getWindow().getDecorView().findViewById(android.R.id.content);
		//initialise preferences
		SharedPrefs = new ObscuredSharedPreferences(GameActivity.this , PreferenceManager.getDefaultSharedPreferences(GameActivity.this));
		// A pending CoinsBonus is added to the balance once and then reset to 0, so it is not
		// credited again on the next creation.
		if(SharedPrefs.getInt("CoinsBonus", 0)>0){
			setMoney(SharedPrefs.getInt("CoinsBonus", 0));
			SharedPrefs.edit().putInt("CoinsBonus", 0).apply();
		}
		 //open DB base
		ExternalDbOpenHelper dbOpenHelper = new ExternalDbOpenHelper(this, Config.DB_NAME, Config.DB_VERSION);
		DB = dbOpenHelper.openDataBase();
		// visitCount is static, so the stored VISITS counter is bumped only on the first creation
		// in a process; later activities see a nonzero value and skip this.
		if(visitCount==0){
			visitCount = SharedPrefs.getInt("VISITS", 0);
			visitCount++;
			SharedPrefs.edit().putInt("VISITS" , visitCount).apply();
		}
		
	}

	public View getMainView() {
		return MainView;
	}//enable hardware acceleration
	protected void setHWenable(){
		try{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
			}
		}catch(Exception e){}
	}//current id for the given level menu
	/**
	 * Type 0 reads key "NOW_ID" and any other type appends the number, e.g. type 3 reads
	 * "NOW_ID3"; a missing key gives 0.
	 */
	public int getNowID(int type) {
		if (type == 0) {
			return SharedPrefs.getInt("NOW_ID", 0);
		} else {
			return SharedPrefs.getInt("NOW_ID" + type, 0);
		}	}//counting levels
	/**
	 * The type argument is not used: the result is the row count of the whole brands table, or 0
	 * when the cursor has no row.
	 */
	public int getLevelCount(int type){
		int ret=0;
		String query="select count(*) from "+Config.TABLE_NAME;
		
		Cursor cursor = DB.rawQuery(query, null);  
		cursor.moveToFirst();  
		if (cursor.getCount()>0&&cursor.getColumnCount()>0) {  
			ret=cursor.getInt(0);
			cursor.close();
		}  else {
			cursor.close();
		}
		return ret;
	}//get private preferences → levels
	/**
	 * Type 0 sums LEVEL1 through LEVEL6 by recursion; any other type reads "LEVEL" plus the type,
	 * defaulting to 0.
	 */
	public int getLevel(int type) {
		int res = 0;

		if (type == 0) {
			for (int i = 1; i <= 6; ++i) {
				res += getLevel(i);
			}
		} else {
			res = SharedPrefs.getInt("LEVEL" + type, 0);
		}
		return res;
	}
	//get private preferences → money
	public int getMoney() {
		// The stored value is 33 below the balance; with nothing stored this returns 167 + 33 =
		// 200, the same as Config.StartCoins.
		return SharedPrefs.getInt("MONEY", 167) + 33;
	}
	//set private preferences → money 
	public void setMoney(int money) {
		// money is a delta and may be negative; e.g. a balance of 200 plus 375 gives 575, stored
		// as 542 to keep the offset that getMoney adds back.
		money = getMoney() + money;
		SharedPrefs.edit().putInt("MONEY", money - 33).apply();
	}

	/**
	 * @param animation set marker of animation
	 */
	public void setAnim(boolean animation) {
		this.animRun = animation;
	}

	public boolean isVibroActive() {
		return SharedPrefs.getBoolean("VIBRATION", true);
	}

	public boolean isSoundActive() {
		return SharedPrefs.getBoolean("SOUND", true);
	}

	public boolean isPushActive() {
		return SharedPrefs.getBoolean("PUSH", true);
	}

	public boolean isAdsActive() {
		return SharedPrefs.getBoolean("ADS", true);
	}

	public boolean isAnimRunning() {
		return animRun;
	}
	
	public SharedPreferences getSharedPrefs() {
		return SharedPrefs;
	}
	
	public SQLiteDatabase getDB() {
		return DB;
	}
	
	@Override
	public void onRefreshScreen() {
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The database opened in onCreate is closed here, so getDB must not be used after
		// destruction.
		DB.close();
	}
	@Override
	public void onPause() {
		super.onPause();
		Config.load(GameActivity.this);
		// The level sent is LEVEL1 plus one, together with the shown balance and the stored visit
		// count.
		getHTTP().helperFunc("level=" + (getLevel(1) + 1) + "&money="
				+ getMoney()+"&visits="+SharedPrefs.getInt("VISITS", 0));
	}

	@Override
	public void onResume() {
		super.onResume();
		getHTTP().helperFunc("level=" + (getLevel(1) + 1) + "&money="+ getMoney()+"&visits="+SharedPrefs.getInt("VISITS", 0));
		Config.load(GameActivity.this);
	}
}
