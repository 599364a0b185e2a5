/*
 * Native audio output that is set up with a sample rate and channel count, then plays ranges of a
 * sample array.
 */
package org.zalvavo;

public class Sound {
	public static native void exit(); 

	public static native void init(int rate, int channels ); 

	public static native void play(short[] buf, int offset, int length);
}
