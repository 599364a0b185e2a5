package org.zalvavo.arcade;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;

import org.zalvavo.Core;

/**
 * Emulation runs on its own thread through run(), so the UI thread stays free for input and
 * drawing.
 */
public class GameActivity extends Activity implements Runnable {

	GameView view = null;
	String rom = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        //1st initial screen size
		GameView.SCREEN_WIDTH = this.getWindowManager().getDefaultDisplay().getWidth();
		GameView.SCREEN_HEIGHT = this.getWindowManager().getDefaultDisplay().getHeight();
		
		// Init lib 
		LibMgr.initLib(this);
		
		view = new GameView(this);
        setContentView(view);
        
        // Crashes if started without the RES extra; FileBrowser always supplies it.
        rom = this.getIntent().getExtras().getString("RES");
        new Thread(this).start();
	}
	
	

	@Override
    public void run() { 
        // On a failed load, finish() does not stop this thread: render() then stays paused until
        // onDestroy ends it and frees the core.
        if( view.loadGame( rom ) != 0 ) {    
            this.finish();
            view.mPause = true;
        }
        
		//start emulating the cpu
        view.render();
    }
	
	
	// Creating option menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		menu.add(0, 1, 0, R.string.load_game);//assign a integer id for each menu item
		menu.add(0, 2, 0, R.string.save_game);
		
		return true;
	}	
	
	// prepare menu item
    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
    	boolean prepared = super.onPrepareOptionsMenu(menu);
    	
    	// Pauses emulation while the menu is open; onOptionsMenuClosed resumes it.
    	view.mPause = true; 
    	
    	return prepared;
    }
    
	@Override
	public void onOptionsMenuClosed ( Menu menu ){
    	
    	view.mPause = false;
    	
    	super.onOptionsMenuClosed(menu);
    }
	
	// menu item click
	@Override
	public boolean onOptionsItemSelected (MenuItem item) {
		boolean handled = true;
		
		switch(item.getItemId()) {
			case 1:
				// Asks for a collection before the native load, which may need memory.
				System.gc();
				// Save states live next to the rom, with ".fs" added to its full path.
				Core.loadGame( rom + ".fs");
				handled = true;
				break;
			case 2:
				Core.saveGame( rom + ".fs" );
				handled = true;
				break;
			default:
				handled = false;
		}
		
		return handled;
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Only sets the flags; the render loop sees them, leaves (or never starts, if the rom was
		// still loading), and frees native resources on its own thread.
		view.mStopped = true;
		view.mRunning = false;
	}
}
