/*
 * Shows the emulator screen and turns keys and touches into core key presses. The constructor
 * paints a background with START and COIN boxes into an RGB_565 bitmap, copies it into the short
 * array mPixels that Core.init receives, and configures audio. render() then loops on
 * GameActivity's worker thread calling Core.render, posting a redraw on every third pass, and
 * onDraw copies mPixels back into the bitmap on the UI thread. UI-thread handlers share mFitType,
 * mDirKey, mTouchKey and the updateBg request with that loop. When mRunning or mStopped ends the
 * loop, destroy() frees the core, sound and bitmaps on the loop's thread.
 */
package org.zalvavo.arcade;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.nio.Buffer;
import java.nio.ShortBuffer;

import org.zalvavo.Core;
import org.zalvavo.Sound;

public class GameView extends View implements KeypadDefine {

	// define audio parameters, must be the same as native
	final static int AUDIO_LEN = 368; 
	
	/**
	 * Sample rate given both to Core.setBuffer and to Sound.init.
	 */
	final static int  AUDIO_BITRATE = 11025; 
	final static int  AUDIO_FPS = 30; // frames per seconds 
	final static int  AUDIO_CHANNELS = 2; // stereo or double channel
	/**
	 * With one block, decodeBlock can only select offset 0, and each block is AUDIO_LEN *
	 * AUDIO_CHANNELS = 736 shorts.
	 */
	final static int  AUDIO_BLOCKS = 1; // approximate audio latency = AUDIO_LEN / AUDIO_BITRATE
	
	// core key indices
	static final int KEY_NONE = 0;
	static final int KEY_START = 1;
	static final int KEY_COIN = 2;
	static final int KEY_A = 3;
	static final int KEY_B = 4;
	static final int KEY_C = 5;
	static final int KEY_D = 6;
	static final int KEY_ABC = 11;
	static final int KEY_UP = 12;
	static final int KEY_DOWN = 13;
	static final int KEY_LEFT = 14;
	static final int KEY_RIGHT = 15;
	static final int KEY_UL = 16;
	static final int KEY_UR = 17;
	static final int KEY_DL = 18;
	static final int KEY_DR = 19;
	
	// indices into regions
	static final int REGION_INDEX_CENTER = 0;
	/**
	 * Indices follow the order of the regions array below.
	 */
	static final int REGION_INDEX_START = 1;
	static final int REGION_INDEX_COIN = 2;
	
	//global variables
	static boolean enableSound = false;
	
	/**
	 * Given to the core through setBuffer; Sound.play reads slices of it.
	 */
	short[] AudioBuffer = null;
	/**
	 * Block index returned by Core.render; a negative value skips playback.
	 */
	int decodeBlock ;
	int playBlock;
	
	final  static boolean THREAD_SOUND = false;
	
	/**
	 * The tick runs 0, 1, 2, so one pass in three calls Core.render with true and posts a redraw.
	 */
	final static int FRAME_TO_SKIP = 2;
	
	/**
	 * Set by GameActivity before construction; the bitmap, pixel array, regions and box drawing
	 * all take their sizes from these values then.
	 */
	static int SCREEN_WIDTH  = 480;
	static int SCREEN_HEIGHT = 320;

	
	public static boolean virtualKeypad = false;
	
	/**
	 * Size of the START and COIN boxes; regions and paintVirtualPad both use these, so touch areas
	 * match the drawn boxes.
	 */
	static final int BOX_HEIGHT = 40;
	static final int BOX_WIDTH = 64;
	static final int dy2 = 32;
	/**
	 * Built with each view from the screen size that the activity set, so touch areas match the
	 * boxes that paintVirtualPad draws.
	 */
	final Rect[] regions = new Rect[] {
		new Rect( (SCREEN_WIDTH - 100) / 2,  (SCREEN_HEIGHT - 100) / 2, 
					 (SCREEN_WIDTH - 100) / 2 + 100,  (SCREEN_HEIGHT - 100) / 2 + 100 ), // fit screen size 
			new Rect( SCREEN_WIDTH/2-BOX_WIDTH,	SCREEN_HEIGHT - BOX_HEIGHT,	SCREEN_WIDTH/2,		SCREEN_HEIGHT ),			// START
			new Rect( SCREEN_WIDTH/2, 		SCREEN_HEIGHT - BOX_HEIGHT,	SCREEN_WIDTH/2+BOX_WIDTH,	SCREEN_HEIGHT ) };			// COIN



	/**
	 * The one D-pad direction currently held in the core; 0 means none.
	 */
	private	int	mDirKey = 0;
	private Bitmap mBitmap = null;
	/**
	 * Shared with the core through Core.init and wrapped by mBuffer for the bitmap copies.
	 */
	private short[] mPixels = null;
	private ShortBuffer mBuffer = null;
	private Paint mPaint = null;	
	
	/**
	 * Set by loadGame; swaps opposite directions in fit modes 0 and 1.
	 */
	private boolean mRevertKey = false;
	
	private Bitmap[] imgPad = new Bitmap[PAD_COUNT];
	
	/**
	 * Set by UI-thread handlers and consumed by the render loop, so the repaint and updateBound
	 * run between Core.render calls.
	 */
	private boolean updateBg = false;
	
	/**
	 * Key held by the current touch, released on the next down or on up.
	 */
	private int mTouchKey = KEY_NONE; // current valid touched key
	
	// texts to show on screen
	private String strLoading ;
	private String strStart ;
	private String strCoin  ;
	
	public int mFitType; // screen fit mode, cycles through 0..3
    public volatile boolean mRunning; 
    public volatile boolean mPause;
    public volatile boolean mStopped; // set when the activity is destroyed, which may come before the loop starts
    private int mFrameTick; // frames since the last drawn frame
    
    // Android key code for each core key index
    static int[] KEY_MAPPING = new int[] {
		KeyEvent.KEYCODE_UNKNOWN,
		KeyEvent.KEYCODE_1,
		KeyEvent.KEYCODE_2,
		KeyEvent.KEYCODE_A,
		KeyEvent.KEYCODE_S,
		KeyEvent.KEYCODE_W,
		KeyEvent.KEYCODE_D,
		KeyEvent.KEYCODE_E,
		KeyEvent.KEYCODE_Q,
		KeyEvent.KEYCODE_Z,
		KeyEvent.KEYCODE_C,
		KeyEvent.KEYCODE_X,
		KeyEvent.KEYCODE_I,
		KeyEvent.KEYCODE_M,
		KeyEvent.KEYCODE_J,
		KeyEvent.KEYCODE_K,
		KeyEvent.KEYCODE_U,
		KeyEvent.KEYCODE_O,
		KeyEvent.KEYCODE_N,
		KeyEvent.KEYCODE_COMMA
	};
    
	/**
	 * 20 entries, so valid key indices are 1 to 19.
	 */
	static final int KEY_COUNT = KEY_MAPPING.length ;

	public void render(){
		// Once this is true, onDraw stops showing the loading text.
		mRunning = true;
		// Busy loop with no sleep; pacing, if any, comes from the native render call. mStopped also
		// ends it when the activity was destroyed while the rom still loaded.
		while( mRunning && !mStopped ) {
			// While paused, the loop keeps spinning without calling the core.
			if( !mPause ){
				
				// Done before rendering so the new bounds apply to this frame.
				if(updateBg ){
					updateBackground();
				}		
				
				if( mFrameTick >= FRAME_TO_SKIP ){
					//render game screem
					decodeBlock = Core.render( true, mFitType );
					mFrameTick = 0;
					postInvalidate();
				}else{
					decodeBlock = Core.render( false, mFitType );
					mFrameTick ++;
				}  
				
				// For block b the offset is b * 368 * 2; with one block that is always offset 0
				// and length 736.
				if(enableSound && decodeBlock >= 0) {
					//play  background sound
					Sound.play(AudioBuffer, decodeBlock * AUDIO_LEN * AUDIO_CHANNELS,   AUDIO_LEN * AUDIO_CHANNELS );
				} 
				
			}//end if(! mPause )
		}//end while
		
		// Runs on the loop's own thread after the loop ends.
		destroy();
	}
	
	public GameView(Context context){
		super(context);
		setFocusable(true);
		setFocusableInTouchMode(true);
		this.requestFocus();
		
		mPaint = new Paint();
		// ARGB colour used for the box lines and all text.
		mPaint.setColor(0xF0059DFD); 
		mPaint.setTextSize(20f);

		
		// Pad bitmaps load only if the flag is set when the view is built.
		if( virtualKeypad ) {
			imgPad[PAD_A] = BitmapFactory.decodeResource(context.getResources(), R.drawable.a);
			imgPad[PAD_B] = BitmapFactory.decodeResource(context.getResources(), R.drawable.b);
			imgPad[PAD_C] = BitmapFactory.decodeResource(context.getResources(), R.drawable.c);
			imgPad[PAD_ABC] = BitmapFactory.decodeResource(context.getResources(), R.drawable.abc);	
		} 
		
		
		//string initialized
		strLoading = context.getString(R.string.txt_loading);
		strStart = context.getString(R.string.txt_start);
		strCoin = context.getString(R.string.txt_coin);		
		
		// create bitmap to hold painted screen buffer 
		mBitmap = Bitmap.createBitmap(SCREEN_WIDTH, SCREEN_HEIGHT, Bitmap.Config.RGB_565);

		Canvas c = new Canvas(mBitmap);
		// The background and boxes are copied into mPixels before Core.init, so the core starts
		// from this image.
		c.drawRGB(0x1d, 0x23, 0x43);
		paintVirtualPad(c);
		mPixels = new short[SCREEN_WIDTH * SCREEN_HEIGHT];
		mBuffer = ShortBuffer.wrap( mPixels );
		((Buffer) mBuffer).rewind();
		mBitmap.copyPixelsToBuffer(mBuffer);		
				
        // init game core 
        Core.init( mPixels, SCREEN_WIDTH, SCREEN_HEIGHT);
        
		if(enableSound) {
			// Sized larger than one block of 736 shorts.
			AudioBuffer = new short[744];

			// set audio buffer
			Core.setBuffer( AudioBuffer , AUDIO_BITRATE, AUDIO_LEN, AUDIO_BLOCKS);
			
			// init soundplayer
			try{
				// If init throws an Error, sound is turned off; the flag is static, so later views
				// also start without sound.
				Sound.init(AUDIO_BITRATE, AUDIO_CHANNELS);
			}catch( Error e) {
				enableSound = false;
			}
		}else {
			// With sound off, the core gets a null buffer and a zero rate.
			Core.setBuffer( null , 0, 0, AUDIO_BLOCKS);
		}
				
        //initial global variables
        mFitType = 0;
        // Stays false until render starts, so onDraw shows the loading text meanwhile.
        mRunning = false;
        mPause = false;
        mFrameTick = 0;
        
        KeySetting.updateKeyMapping(); 
	} 
	
	//load rom
	public int loadGame( String res ) {
		//preprocessing roms
		mRevertKey = false;
		
		// A rom path ending in this name gets reversed D-pad directions in fit modes 0 and 1.
		if( res.endsWith("vulgus.zip")) {
			
			mRevertKey = true;
		}
		
		//load rom
		return Core.loadRom( res );
	}
	
	// repaint the view in main thread
	@Override
	protected void onDraw(Canvas canvas) {
		
		((Buffer) mBuffer).rewind();
		// Rewinding first makes the copy start at pixel 0, since each copy advances the buffer
		// position.
		mBitmap.copyPixelsFromBuffer(mBuffer);
		
		//draw background game image 
		canvas.drawBitmap( mBitmap, 0, 0, mPaint);
		
		if( virtualKeypad ) {
			
			paintVKeypad(canvas);
		}
		
		//draw loading progress(if core is not loaded)
		if( !mRunning ){
			// Drawn at a quarter of the width and half the height, e.g. (120, 160) on 480 x 320.
			canvas.drawText(strLoading, SCREEN_WIDTH >> 2 , SCREEN_HEIGHT >> 1, mPaint);
			// This local hides the field; the core's progress text, when non-null, goes at a fixed
			// spot.
			String strLoading = Core.getLoadingText();
			if(strLoading != null){
				canvas.drawText(strLoading, 70f ,100f , mPaint);
			}
			
			// Keeps redrawing while loading so the progress text updates; this stops once render
			// sets mRunning.
			this.postInvalidate();
		}
	}
	
	private void paintVKeypad (Canvas canvas) {
		
		// Positions come from KeypadSetting arrays indexed by the PAD constants.
		for(int i=0; i<PAD_COUNT; i++) 
			canvas.drawBitmap(	imgPad[i], KeypadSetting.KeypadX[i],KeypadSetting.KeypadY[i], mPaint);
	}
	
	/**
	 * Clears the last game image back to the background, then tells the core the new fit mode.
	 */
	private void updateBackground(){
		Canvas c = new Canvas(mBitmap);
		c.drawRGB(0x1d, 0x23, 0x43);
		paintVirtualPad(c);
		((Buffer) mBuffer).rewind();
		mBitmap.copyPixelsToBuffer(mBuffer);
		
		Core.updateBound(mFitType);
		
		updateBg = false;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Modes 0 and 1 map directions straight (or reversed by mRevertKey); modes 2 and 3 turn
		// them: up to right, down to left, left to up, right to down.
		if(keyCode == KeyEvent.KEYCODE_DPAD_UP ) 
		{
			// Releases the previous direction first, so only one direction is held at a time.
			if(mDirKey>0 ) 
				Core.keyInput(mDirKey, false);			
			
			if( mFitType == 0 || mFitType == 1 ){
				mDirKey = mRevertKey ? KEY_DOWN:KEY_UP;	
			}else{
				mDirKey = KEY_RIGHT;
			}
			Core.keyInput(mDirKey, true);			
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_DOWN ) 
		{
			if(mDirKey>0 )				
				Core.keyInput(mDirKey, false);			
			
			if( mFitType == 0 || mFitType == 1 ){
				mDirKey = mRevertKey ?  KEY_UP:KEY_DOWN;
			}else{
				mDirKey = KEY_LEFT;
			}
			Core.keyInput(mDirKey, true);		
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_LEFT ) 
		{
			if(mDirKey>0 ) 
				Core.keyInput(mDirKey, false);			
			
			if( mFitType == 0 || mFitType == 1 ){
				mDirKey = mRevertKey?  KEY_RIGHT:KEY_LEFT;
			}else{
				mDirKey = KEY_UP;
			}
			Core.keyInput(mDirKey, true);			
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ) 
		{
			if(mDirKey>0 ) 
				Core.keyInput(mDirKey, false);			
			if( mFitType == 0 || mFitType == 1 ){
				mDirKey = mRevertKey? KEY_LEFT:KEY_RIGHT;
			}else{
				mDirKey = KEY_DOWN;
			}
			Core.keyInput(mDirKey, true);			
		}else if(keyCode == KeyEvent.KEYCODE_DPAD_CENTER ) 
		{
			// Center releases the held direction without pressing another.
			if(mDirKey>0 ) 
				Core.keyInput(mDirKey, false);
		}else if(keyCode == KeyEvent.KEYCODE_SEARCH){
			// Cycles the mode 0, 1, 2, 3, then back to 0; entering mode 1 asks for no repaint, so
			// updateBound is not called for it.
			mFitType ++;
			mFitType %= 4;
			
			if(mFitType != 1 )
				updateBg = true;
		}else {			
			// Other keys go through KEY_MAPPING, e.g. KEYCODE_A gives 3 (KEY_A); unmapped keys
			// give 0 and are ignored.
			int key = this.getKeyIndex(keyCode);
			if( key > 0  ) {
				Core.keyInput(key, true);
			}
		}
		
		return false;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event){
		int x = (int)event.getX() ;
		int y = (int)event.getY() ;
		
		// A new touch first releases the key from the previous touch.
		if( event.getAction() == MotionEvent.ACTION_DOWN ) { 
			
			if( mTouchKey > 0 ){
				Core.keyInput( mTouchKey, false);
				mTouchKey = KEY_NONE;
			}
			
			// get touch type 
			if(regions[REGION_INDEX_CENTER].contains(x, y) ){
				mFitType ++;
				mFitType %= 4;
				
				if(mFitType != 1 )
					updateBg = true;
			}
			else
			if(regions[REGION_INDEX_START].contains(x, y) ) {
				Core.keyInput(KEY_START, true);
				mTouchKey = KEY_START;
			}else if( regions[REGION_INDEX_COIN].contains(x, y)){
				Core.keyInput(KEY_COIN, true);
				mTouchKey = KEY_COIN;
			}
			
			// Only tried when the touch pressed neither START nor COIN.
			if( virtualKeypad && mTouchKey == KEY_NONE ){ 
				// Picked only when the touch pressed neither START nor COIN, so the one key held is
				// the one released.
				int key = KeypadSetting.pick(x,y);
				if( key == PAD_A ) {
					Core.keyInput(KEY_A, true);
					mTouchKey = KEY_A;
				}else if( key == PAD_B ) {
					Core.keyInput(KEY_B, true);
					mTouchKey = KEY_B;
				}else if( key == PAD_C ) { 
					Core.keyInput(KEY_C, true);
					mTouchKey = KEY_C;
				}else if( key == PAD_ABC ) {
					Core.keyInput(KEY_ABC, true);
					mTouchKey = KEY_ABC;
				}
			}
			
		}else if( event.getAction() == MotionEvent.ACTION_UP ) {
			if( mTouchKey > 0 ){
				Core.keyInput( mTouchKey, false);
				mTouchKey = KEY_NONE;
			}
		}
		return true;
	}

	@Override
	public boolean onKeyUp (int keyCode, KeyEvent event) {
		// D-pad key codes are not in KEY_MAPPING, so they give 0 here; directions stay held until
		// another direction or center.
		int key = this.getKeyIndex(keyCode);
		if( key > 0 ) {
			Core.keyInput(key, false);
		}
		
		
		return false;
	}

	
	
	// free variables beforing quiting game
	public void destroy() {

		// stop sound
		if( enableSound ){
			// Sound is released only when it is still enabled.
			AudioBuffer = null;
			Sound.exit();		
		}

		// free game core 
		Core.exit();
		
		mPaint = null;
		
		if( mBitmap != null ) {
			mBitmap.recycle();
			mBitmap = null;
		}
		
		mPixels = null;
				
		mBuffer = null;
		
		// free virtual pad 
		if( virtualKeypad ){
			for(int i=0; i<PAD_COUNT; i++) 
				if( imgPad[i] !=  null ) {
					imgPad[i].recycle();
					imgPad[i] = null;
				}
		}
	}
	
	
	/**
	 * Linear search; a match at index 0 (KEYCODE_UNKNOWN) returns 0, the same as no match.
	 */
	private int getKeyIndex(int keyCode) {
		int idx = 0;
		while( idx < KEY_COUNT ) {
			if( keyCode == KEY_MAPPING[idx] )
				break;
			++ idx;
		}
		return ( idx==KEY_COUNT ) ? 0 : idx;
	}

	/**
	 * One top line spans both boxes, plus three verticals for the left edge, the divider and the
	 * right edge; on 480 x 320 the boxes are x 176 to 240 and 240 to 304, y 280 to 320.
	 */
	private void paintVirtualPad(Canvas canvas) {

		canvas.drawLine(SCREEN_WIDTH/2-BOX_WIDTH,  SCREEN_HEIGHT-BOX_HEIGHT,		
						SCREEN_WIDTH/2+BOX_WIDTH,  SCREEN_HEIGHT-BOX_HEIGHT, mPaint);
		canvas.drawLine(SCREEN_WIDTH/2-BOX_WIDTH,  SCREEN_HEIGHT-BOX_HEIGHT, 
						SCREEN_WIDTH/2-BOX_WIDTH,  SCREEN_HEIGHT,    mPaint);
		canvas.drawLine(SCREEN_WIDTH/2,	 			SCREEN_HEIGHT-BOX_HEIGHT,
						SCREEN_WIDTH/2,	 			SCREEN_HEIGHT,	   mPaint);
		canvas.drawLine(SCREEN_WIDTH/2+BOX_WIDTH,  SCREEN_HEIGHT-BOX_HEIGHT, 
						SCREEN_WIDTH/2+BOX_WIDTH,  SCREEN_HEIGHT,     mPaint);
		
		// Each label sits 5 pixels in from its box's left edge and 10 pixels above the bottom.
		canvas.drawText(strStart, SCREEN_WIDTH/2+5-BOX_WIDTH, SCREEN_HEIGHT-10, mPaint);  
		canvas.drawText(strCoin, SCREEN_WIDTH/2+5, SCREEN_HEIGHT-10, mPaint); 
	}

	
	
	
    /**
     * Plays blocks in its own loop, moving playBlock one step toward decodeBlock and wrapping at
     * AUDIO_BLOCKS; both indices start at -1, so nothing plays until the core reports a block.
     */
    class SndPlay implements Runnable {
    	
    	
		@Override
		public void run() {
			decodeBlock = -1 ;
			playBlock = -1;
			while( mRunning ) {	
				
				if( !mPause && decodeBlock >= 0 ) {
				
					// If playBlock already equals decodeBlock, the same block is played again.
					if( playBlock != decodeBlock ) {
						playBlock ++;
						if(playBlock  >= AUDIO_BLOCKS)
							playBlock = 0;
					}
					
					Sound.play(AudioBuffer, playBlock * AUDIO_LEN * AUDIO_CHANNELS,   AUDIO_LEN * AUDIO_CHANNELS );
				}
				
			}
		}
    }
}
