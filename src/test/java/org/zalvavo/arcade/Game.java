package org.zalvavo.arcade;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * A game started from an Intent as the file list starts it, with what tests send to its view and
 * read from the frames it shows.
 */
final class Game {
	// the stand-in core's colours, as RGB: GameView draws its frames a little translucent
	static final int MARKER = 0xFFFFFF;
	static final int MARK = 0xFFFF00;
	static final int BORDER = 0xFF0000;

	static {
		// LibMgr keeps an existing copy of the same size: copy this build's stand-ins afresh.
		new File(LibMgr.APP_ROOT, LibMgr.LIB_CORE).delete();
		new File(LibMgr.APP_ROOT, LibMgr.LIB_SOUND).delete();
	}

	private static Game last;

	final ActivityController<GameActivity> controller;
	final GameActivity activity;
	final GameView view;

	Game(File rom) {
		controller = start(rom);
		activity = controller.get();
		view = activity.view;
		last = this;
		// Blocks until the view reports running, failing after ten seconds.
		waitFor(() -> view.mRunning);
	}

	static ActivityController<GameActivity> start(File rom) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameActivity.class);
		intent.putExtra("RES", rom.getAbsolutePath());
		return Robolectric.buildActivity(GameActivity.class, intent).setup();
	}

	/** Leaves the game started last, unless the test did. */
	static void leaveLast() {
		if (last != null)
			last.leave();
	}

	static void waitFor(java.util.function.BooleanSupplier condition) {
		// Polls every 10 ms and fails the test after 10 seconds instead of hanging.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(10);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits for a few of the core's frames. */
	void frames() {
		// A fixed 250 ms; how many frames that holds depends on the core's speed.
		sleep(250);
	}

	Bitmap frame() {
		// Draws at the game's own screen size, so pixel positions do not depend on the window.
		Bitmap bitmap = Bitmap.createBitmap(GameView.SCREEN_WIDTH, GameView.SCREEN_HEIGHT, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	/** Where the first pixel of the given RGB colour stands in the frame shown, or null. */
	Point find(int color) {
		Bitmap bitmap = frame();
		// Scans row by row, so the topmost, then leftmost, match is returned.
		for (int y = 0; y < bitmap.getHeight(); y++)
			for (int x = 0; x < bitmap.getWidth(); x++)
				if ((bitmap.getPixel(x, y) & 0xFFFFFF) == color)
					return new Point(x, y);
		return null;
	}

	Point marker() {
		frames();
		Point marker = find(MARKER);
		assertNotNull("marker shown", marker);
		return marker;
	}

	void key(int action, int keyCode) {
		view.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	void press(int keyCode) {
		key(KeyEvent.ACTION_DOWN, keyCode);
	}

	void touch(int action, int x, int y) {
		// Down time and event time 0, no meta state.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	/** A touch at (x, y) holds one of the core's buttons until the finger lifts. */
	void touchHoldsAButton(int x, int y) {
		touch(MotionEvent.ACTION_DOWN, x, y);
		frames();
		assertNotNull("button held", find(MARK));
		touch(MotionEvent.ACTION_UP, x, y);
		frames();
		assertNull(find(MARK));
	}

	/** Leaves the screen; the game's thread ends and frees the core. */
	void leave() {
		last = null;
		// The whole teardown; the game's thread then has to end by itself.
		controller.pause().stop().destroy();
		waitFor(() -> thread() == null);
	}

	static Thread thread() {
		// The thread is found by a GameActivity.run frame on its stack, as nothing here holds it.
		for (Thread thread : Thread.getAllStackTraces().keySet())
			for (StackTraceElement frame : thread.getStackTrace())
				if (frame.getClassName().equals(GameActivity.class.getName()) && frame.getMethodName().equals("run"))
					return thread;
		return null;
	}
}
