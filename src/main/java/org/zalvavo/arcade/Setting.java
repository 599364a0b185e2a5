/*
 * Runs the settings screen: it opens the key-mapping and virtual-keypad screens, toggles the
 * static GameView sound and on-screen keypad flags, and keeps every setting in one properties
 * file. loadConfigFile reads that file, hands the same Properties to KeySetting and KeypadSetting,
 * then sets both flags. saveConfigFile gathers values the same way and writes the file. The
 * activity saves in onStop and onDestroy, so toggles made here reach disk when the screen closes.
 */
package org.zalvavo.arcade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public class Setting extends Activity implements View.OnClickListener
{	
	/**
	 * Absolute path inside the app's private data directory, shared by load and save.
	 */
	private static final String configFile = "/data/data/org.zalvavo.arcade/key.config";
	
	Button btn_keypad;
	Button btn_sound;

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.setting);
        
        Button btn_keymapping = (Button)this.findViewById(R.id.Btn_Keymap);
        Button btn_virtualctrl = (Button)this.findViewById(R.id.Btn_Virtual);
        btn_keypad = (Button)this.findViewById(R.id.Btn_ShowVK);
        btn_sound = (Button)this.findViewById(R.id.Btn_Sound);
        
        btn_keymapping.setOnClickListener(this);
        btn_virtualctrl.setOnClickListener(this);
        btn_keypad.setOnClickListener(this);
        btn_sound.setOnClickListener(this);

		// Labels are set from the static flags, which loadConfigFile or an earlier visit may
		// already have changed.
		if (GameView.enableSound){
			btn_sound.setText(R.string.text_sound_on);
		}
		else{
			btn_sound.setText(R.string.text_sound_off);
		}
		if(GameView.virtualKeypad)
		{
			btn_keypad.setText(R.string.text_vk_on);
		}
		else
			btn_keypad.setText(R.string.text_vk_off);
    }

	public void onClick(View v) {
		switch(v.getId()){
			case R.id.Btn_Keymap:
				Intent keySetting = new Intent(this, KeySetting.class);
                startActivity(keySetting);
                break;
			case R.id.Btn_Virtual:
				Intent keypadSetting = new Intent(this, KeypadSetting.class);
                startActivity(keypadSetting);
				break;
			case R.id.Btn_ShowVK:
				// Only the static field changes here; it reaches the file when saveConfigFile runs
				// in onStop or onDestroy.
				GameView.virtualKeypad = (!GameView.virtualKeypad);
				if(GameView.virtualKeypad){
					btn_keypad.setText(R.string.text_vk_on);
				}
				else{
					btn_keypad.setText(R.string.text_vk_off);
				}
				break;
			case R.id.Btn_Sound:
				GameView.enableSound = (!GameView.enableSound);
				if(GameView.enableSound)
				{
					btn_sound.setText(R.string.text_sound_on);
				}
				else{
					btn_sound.setText(R.string.text_sound_off);
				}
				break;
		}		
	}
	
	public static void loadConfigFile()
	{
		// Any exception ends the remaining steps silently, so settings after the failing step keep
		// their current values.
		try{
			Properties properties = new Properties();
			File cf = new File(configFile);
			
			// With no file, an empty Properties is still passed on, so Sound and VKeypad fall back
			// to false.
			if(cf.exists())
			{
				FileInputStream fileinputstream = new FileInputStream(cf);
				properties.load(fileinputstream);
				fileinputstream.close();
			}
			
			KeySetting.loadConfigProperties(properties);
			KeypadSetting.loadKeypadProperties(properties);
			// parseBoolean gives true only for "true" in any case; any other stored text gives
			// false.
			GameView.enableSound = Boolean.parseBoolean(properties.getProperty("Sound", "false"));
			GameView.virtualKeypad = Boolean.parseBoolean(properties.getProperty("VKeypad", "false"));
		}
		catch(Exception e)
		{
			
		}
	}
	
	public static void saveConfigFile()
	{
		try
		{
			Properties pf = new Properties();			
			File cf = new File(configFile);
			KeySetting.saveConfigProperties(pf);
			KeypadSetting.saveKeypadProperties(pf);
			pf.setProperty("Sound", String.valueOf(GameView.enableSound));
			pf.setProperty("VKeypad", String.valueOf(GameView.virtualKeypad));
			// The whole file is replaced, so only keys put into pf above are kept.
			FileOutputStream fileoutputstream = new FileOutputStream(cf);
			pf.store(fileoutputstream, "Android Arcade Settings");
			fileoutputstream.close();
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void onStop()
	{
		// onStop and onDestroy both save, so a stop without a later destroy still writes the file.
		saveConfigFile();
		super.onStop();
	}
	
	public void onDestroy()
	{
		saveConfigFile();		
		super.onDestroy();
	}
}
