package org.zalvavo;

// native core of emulator
public class Core {

	/**
	 * Hands the core the pixel array it renders into, so the array must stay alive and unresized
	 * until exit() is called.
	 */
	public static native int init(short[] pixels, int width, int height);

	public static native int exit();

	
	/**
	 * Pass a null buffer with zero rates when sound is off; GameView does this so the core is
	 * still told the block count.
	 */
	public static native void setBuffer(short[] buffer, int Hz, int samplesPerBlock, int blocks);

	public static native String getLoadingText(); 

	
	// 1, to decode the rom data 
	//return 0 if read the rom data successful
	public static native int loadRom(String res);
	
	// 2, to load the saved game file 
	public static native int loadGame(String res);
	
	//3, to save current game
	public static native int saveGame(String res);
	
	
	//4, to render current frame
	//return the audio block index
	public static native int render(boolean skip, int border);
	
	//5, to update coordinate after adjust screen size
	public static native int updateBound(int border);

	//6, to send current key cmd
	//parameters
	//      key     : accept value: KEY_START, KEY_COIN, KEY_A, KEY_B, KEY_C, 
	//                              KEY_D, KEY_ABC, KEY_UP, KEY_DOWN, KEY_LEFT,KEY_RIGHT , KEY_UL, KEY_UR, KEY_DL, KEY_DR, KEY_NONE
	//      keyDown : accept value , true/false
	public static native void keyInput(int key, boolean keyDown);
}
