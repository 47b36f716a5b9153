/*
 * Settings screen shown inside a GameDialog. Three toggles mirror and write the vibration, sound
 * and push flags in the activity's shared preferences. A reset button asks for confirmation before
 * wiping saved progress. Each toggle is set from the activity's current state before its listener
 * is attached, so that first setChecked neither writes prefs nor plays feedback. Turning vibration
 * or sound on gives an immediate sample: a 500 ms vibration, or a click sound from a private
 * SoundPool that is released when the view leaves the window.
 */
package com.fenvono.footballers.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Vibrator;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.fenvono.footballers.R;

@SuppressLint("ViewConstructor")
public class SettingsDialog extends GameDialog 
{
	private SoundPool soundPool;
	private int SoundClickLetter;
	
	public SettingsDialog(Context context, String title) {
		super(context, title);

		// This changes the activity's volume-key stream, not just the dialog's, and the change
		// lasts after the dialog closes.
		DialogActivity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
		// Up to 10 simultaneous streams on the music stream; a srcQuality of 0 is the default.
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 0);
		// Loading is asynchronous. The returned sample id is what play uses later in the sound
		// toggle.
		SoundClickLetter = soundPool.load(DialogActivity, R.raw.login_letter, 1);
		initialize();
	}

	private void initialize() 
	{
		LayoutInflater Inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout Main = (LinearLayout) Inflater.inflate(R.layout.settings, null);
		
        Button BtnReset = (Button) Main.findViewById(R.id.reset);
        ToggleButton BtnVibration = (ToggleButton) Main.findViewById(R.id.vibration);
        ToggleButton BtnSound = (ToggleButton) Main.findViewById(R.id.sound);
        ToggleButton BtnPush = (ToggleButton) Main.findViewById(R.id.push);

        BtnVibration.setChecked(DialogActivity.isVibroActive());
        BtnSound.setChecked(DialogActivity.isSoundActive());
        BtnPush.setChecked(DialogActivity.isPushActive());
                
        BtnVibration.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
		        if(isChecked)
		        {
		        	// commit writes synchronously, so the flag is stored before the sample
		        	// vibration starts.
		        	DialogActivity.getSharedPrefs().edit().putBoolean("VIBRATION", true).commit();
		        	Vibrator v = (Vibrator) DialogActivity.getSystemService(Context.VIBRATOR_SERVICE);
		            v.vibrate(500);
		        }
		        else 
		        {
		        	DialogActivity.getSharedPrefs().edit().putBoolean("VIBRATION", false).commit();	
		        }
			}
		});        
                
        BtnSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
				if(isChecked)
		        {
		        	DialogActivity.getSharedPrefs().edit().putBoolean("SOUND", true).commit();

		        	AudioManager audioManager = (AudioManager)getContext().getSystemService(Context.AUDIO_SERVICE);
		        	// The sample plays at the user's current music volume as a fraction of the
		        	// maximum. For example, 7 of 15 gives about 0.47, applied to both left and
		        	// right channels.
		        	float actualVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		        	float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		        	float volume = actualVolume / maxVolume;		        
		        	// Arguments after the volumes are priority 1, no loop (0) and normal rate
		        	// (1f).
		        	soundPool.play(SoundClickLetter, volume, volume, 1,0, 1f);
		        }
		        else
		        {
		        	DialogActivity.getSharedPrefs().edit().putBoolean("SOUND", false).commit();	
		        }
			}
		});    
		
        BtnPush.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) 
			{
		        if(isChecked)
		        {
		        	// Only the preference is stored here; nothing in this dialog registers or
		        	// unregisters push delivery.
		        	DialogActivity.getSharedPrefs().edit().putBoolean("PUSH", true).commit();
		        }
		        else 
		        {
		        	DialogActivity.getSharedPrefs().edit().putBoolean("PUSH", false).commit();	
		        }
			}
		});
        
		BtnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) 
			{
				ShowResetAlert();
			}
		});
        
        addToContent(Main);       
	}

    /**
     * Builds a yes/no confirmation. Only "yes" changes anything; "no" just dismisses the alert.
     */
    private void ShowResetAlert()
	{        
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
        alertDialogBuilder.setTitle(getContext().getResources().getString(R.string.RESET_GAME));
        alertDialogBuilder
            .setMessage(getContext().getResources().getString(R.string.RESET_GAME_DIALOG))
            .setPositiveButton(getContext().getResources().getString(R.string.YES),
                        		new DialogInterface.OnClickListener() 
                        		{
									@Override
									public void onClick(DialogInterface dialog, int id) 
									{
                                        // Resets the global keys: MONEY is set to 167, and the
                                        // Facebook, VK and Twitter bonus flags are cleared.
                                        DialogActivity.getSharedPrefs()
                                                .edit()
                                                .putInt("MONEY", 167)
												.putBoolean("FacebookBonus", false)
												.putBoolean("VKBonus", false)
												.putBoolean("TwitterBonus", false)
												.commit();

										// The loop runs once, with i = 1, so the per-slot keys get
										// the suffix "1" (for example "LEVEL1" and "NOW_ID1"). The
										// FbSocBonus, VkSocBonus, TwiSocBonus and InSocBonus keys
										// have no suffix. These are the one-time sharing bonus
										// flags that SnApiDialog checks, so clearing them lets
										// those bonuses be earned again.
										for (int i = 1; i <= 1; i++)
										{
                                            DialogActivity.getSharedPrefs()
                                                    .edit()
                                                    .putString("Letters" + i, "")
													.putString("INS_ANSWER" + i, "")
													.putString("INS_LETTERS" + i, "")
													.putString("HINT_LETTERS" + i, "")
                                                    .putString("DeprecatedID" + i, "")
													.putInt("NOW_ID" + i, 0)
													.putBoolean("BlockHint2" + i, false)
													.putBoolean("FbSocBonus", false)
													.putBoolean("VkSocBonus", false)
													.putBoolean("TwiSocBonus", false)
													.putBoolean("InSocBonus", false)
													.putBoolean("END_GAME" + i, false)
													.putInt("LEVEL" + i, 0)
													.commit();
										}

										// refreshMain runs first, so the owner redraws its main
										// screen with the reset values. Closing then fires
										// onClose.
										refreshMain();
										close();
									}
                            		})
            .setNegativeButton(getContext().getResources().getString(R.string.NO),
					        	new DialogInterface.OnClickListener() 
					        	{
									@Override
									public void onClick(DialogInterface dialog, int id)
									{
									    /*Do Nothing*/
									}
								});
 
        AlertDialog alertDialog = alertDialogBuilder.create();
 
        // Showing a dialog on an activity that is already finishing fails, so the alert is skipped
        // in that case.
        if(!DialogActivity.isFinishing())
        {
        	alertDialog.show();
        }
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Frees the SoundPool's resources when the dialog view is removed.
		soundPool.release();
	}
}
