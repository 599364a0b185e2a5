/*
 * Start screen whose three buttons open the file browser, the settings screen and the about
 * screen; it also loads the saved configuration each time it is created.
 */
package org.zalvavo.arcade;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

public class Main extends Activity implements OnClickListener {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.main);
		Button btn_loadgame = (Button) findViewById(R.id.Button01);
		Button btn_setting = (Button) findViewById(R.id.Button02);
		Button btn_about = (Button) findViewById(R.id.Button03);
		btn_loadgame.setOnClickListener(this);
		btn_setting.setOnClickListener(this);
		btn_about.setOnClickListener(this);
		// Runs once per creation of this activity, before any click can be handled.
		Setting.loadConfigFile();
	}
	
	/**
	 * Each button starts its screen on top of this one, which stays on the back stack.
	 */
	public void onClick(View v) {
		Intent it;
		switch (v.getId()) {
		case R.id.Button01:
			it = new Intent(this, FileBrowser.class);
			this.startActivity(it);
			break;
		case R.id.Button02:
			it = new Intent(this, Setting.class);
			this.startActivity(it);
			break;
		case R.id.Button03:
			it = new Intent(this, About.class);
			this.startActivity(it);
			break;
		}
	}
}
