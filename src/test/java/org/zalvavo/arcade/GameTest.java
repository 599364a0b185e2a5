/*
 * Drives GameActivity through the Game helper. Each test writes a small zip under /sdcard/game,
 * starts the game from an intent, and reads the frames GameView draws to find the marker and the
 * other colours the core paints. The tests cover copying the core libraries, a file that is not a
 * zip, leaving while loading, the menu's pause, save and load, keys, touches and fit modes, the
 * virtual keypad, and sound. Before each test the settings load as Main loads them. After each
 * test the last game is left and the static sound and keypad flags are reset, so they cannot carry
 * into the next test.
 */
package org.zalvavo.arcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	static File rom(String name) throws Exception {
		// The content begins with the four bytes that open a zip entry. Device.folder empties the
		// folder on each call, so only this rom is in it.
		return Device.file(Device.folder("game"), name, new byte[] { 'P', 'K', 3, 4, 1, 2, 3 });
	}

	@Before
	public void startAsMainDoes() {
		Setting.loadConfigFile();
	}

	@After
	public void leaveTheGame() {
		Game.leaveLast();
		GameView.enableSound = false;
		GameView.virtualKeypad = false;
	}

	@Test
	public void aZipLoadsRunsAndShowsTheCoresFramesUntilTheScreenIsLeft() throws Exception {
		Game game = new Game(rom("game.zip"));
		// Starting a game copies both libraries into the app root. Game's static block deleted
		// older copies first, so these copies come from this run.
		assertTrue(new File(LibMgr.APP_ROOT, LibMgr.LIB_CORE).exists());
		assertTrue(new File(LibMgr.APP_ROOT, LibMgr.LIB_SOUND).exists());
		assertFalse(game.activity.isFinishing());
		game.marker();
		game.leave();
	}

	@Test
	public void aFileThatIsNotAZipClosesTheScreen() throws Exception {
		// The name ends in .zip but the bytes are not a zip, so the activity finishes itself and
		// no marker is drawn.
		Game game = new Game(Device.file(Device.folder("game"), "notes.zip", "not a zip".getBytes()));
		assertTrue(game.activity.isFinishing());
		game.frames();
		assertNull("no frames from a core with no rom", game.find(Game.MARKER));
	}

	@Test
	public void leavingWhileTheRomStillLoadsEndsTheGamesThread() throws Exception {
		File rom = new File(Device.folder("game"), "slow.zip");
		// mkfifo makes a named pipe, so reading the rom blocks until something writes to it. This
		// keeps the load in progress while the screen is destroyed.
		assertEquals(0, new ProcessBuilder("mkfifo", rom.getPath()).start().waitFor());
		Game.start(rom).pause().stop().destroy();
		// Writing to the pipe releases the blocked load. The game's run thread must then end on
		// its own, because its screen is already gone.
		try (FileOutputStream out = new FileOutputStream(rom)) {
			out.write(new byte[] { 'P', 'K', 3, 4 });
		}
		Game.waitFor(() -> Game.thread() == null);
	}

	@Test
	public void theMenuPausesTheGameAndSavesAndLoadsItsState() throws Exception {
		File rom = rom("menu.zip");
		Game game = new Game(rom);
		Point saved = game.marker();
		// The menu key goes through the decor view as a down and then an up, as a real press
		// would, so the activity opens its options menu and the game pauses.
		game.activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		game.activity.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU));
		assertTrue(game.view.mPause);
		// While the game is paused, a right press does not move the marker.
		game.press(KeyEvent.KEYCODE_DPAD_RIGHT);
		assertEquals(saved, game.marker());
		// Menu item 2 saves the state to a file named after the rom with ".fs" added.
		assertTrue(shadowOf(game.activity).clickMenuItem(2));
		assertTrue(new File(rom.getPath() + ".fs").exists());
		// Closing the menu resumes the game. The right key pressed during the pause is still held,
		// so the marker now moves right of the saved spot.
		game.activity.closeOptionsMenu();
		assertFalse(game.view.mPause);
		assertTrue(game.marker().x > saved.x);

		// Centre stops the marker, then menu item 1 loads the saved state and puts the marker back
		// where it was saved.
		game.press(KeyEvent.KEYCODE_DPAD_CENTER);
		assertTrue(shadowOf(game.activity).clickMenuItem(1));
		assertEquals(saved, game.marker());
	}

	@Test
	public void keysAndTouchesReachTheCoreAndTheFitModeTurnsTheDpad() throws Exception {
		Game game = new Game(rom("controls.zip"));
		// KEYCODE_1 is START in the default key table, and the core paints MARK only while START
		// is held.
		game.press(KeyEvent.KEYCODE_1);
		game.frames();
		assertNotNull("START held", game.find(Game.MARK));
		game.key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_1);
		game.frames();
		assertNull(game.find(Game.MARK));

		Point start = game.marker();
		game.press(KeyEvent.KEYCODE_DPAD_UP);
		Point moved = game.marker();
		// Up moves the marker straight up.
		assertTrue(moved.y < start.y && moved.x == start.x);
		game.press(KeyEvent.KEYCODE_DPAD_CENTER);
		Point stopped = game.marker();
		// Two reads in a row give the same spot, which shows centre stopped the marker.
		assertEquals(stopped, game.marker());

		assertNull(game.find(Game.BORDER));
		// Search moves the fit mode from 0 to 1, which brings the red border into view. A tap in
		// the screen's centre then moves the mode to 2.
		game.press(KeyEvent.KEYCODE_SEARCH);
		assertEquals(1, game.view.mFitType);
		game.frames();
		assertNotNull(game.find(Game.BORDER));
		game.touch(MotionEvent.ACTION_DOWN, GameView.SCREEN_WIDTH / 2, GameView.SCREEN_HEIGHT / 2);
		game.touch(MotionEvent.ACTION_UP, GameView.SCREEN_WIDTH / 2, GameView.SCREEN_HEIGHT / 2);
		assertEquals(2, game.view.mFitType);
		start = game.marker();
		game.press(KeyEvent.KEYCODE_DPAD_UP);
		moved = game.marker();
		// In fit mode 2 the dpad is turned a quarter turn, so up moves the marker right.
		assertTrue(moved.x > start.x && moved.y == start.y);
		game.press(KeyEvent.KEYCODE_DPAD_CENTER);

		// the START box that paintVirtualPad draws, left of the screen's bottom centre
		int x = GameView.SCREEN_WIDTH / 2 - GameView.BOX_WIDTH / 2, y = GameView.SCREEN_HEIGHT - GameView.BOX_HEIGHT / 2;
		// touchHoldsAButton checks that MARK shows while the finger is down and is gone after it
		// lifts.
		game.touchHoldsAButton(x, y);
	}

	@Test
	public void vulgusReversesTheDpad() throws Exception {
		// A rom with this name gets a reversed dpad, so up moves the marker down.
		Game game = new Game(rom("vulgus.zip"));
		Point start = game.marker();
		game.press(KeyEvent.KEYCODE_DPAD_UP);
		assertTrue(game.marker().y > start.y);
	}

	@Test
	public void withTheKeypadShownATouchOnPadAPressesA() throws Exception {
		// The flag must be set before the game starts so the view draws the keypad. A pixel 10 px
		// inside pad A differs from one 20 px to its left, which shows the pad is drawn there.
		GameView.virtualKeypad = true;
		Game game = new Game(rom("keypad.zip"));
		int x = KeypadSetting.KeypadX[KeypadDefine.PAD_A] + 10, y = KeypadSetting.KeypadY[KeypadDefine.PAD_A] + 10;
		Bitmap frame = game.frame();
		assertNotEquals(frame.getPixel(x, y), frame.getPixel(x - 20, y));
		game.touchHoldsAButton(x, y);
	}

	@Test
	public void soundPlaysTheCoresBlocksAndTurnsOffWhenThePlayerCannotStart() throws Exception {
		// With a folder where the sound file should be, the player cannot start, and the game
		// turns enableSound off.
		File pcm = new File(LibMgr.APP_ROOT, "sound.pcm");
		Device.delete(pcm);
		pcm.mkdir();
		GameView.enableSound = true;
		new Game(rom("sound.zip")).leave();
		assertFalse(GameView.enableSound);

		pcm.delete();
		GameView.enableSound = true;
		Game game = new Game(rom("sound.zip"));
		game.frames();
		short[] buffer = game.view.AudioBuffer.clone();
		game.leave();
		// One block is AUDIO_LEN frames times the channel count times 2 bytes per 16-bit sample.
		// The file must hold at least one block and only whole blocks.
		int block = GameView.AUDIO_LEN * GameView.AUDIO_CHANNELS * 2;
		assertTrue(pcm.length() >= block && pcm.length() % block == 0);
		// The first block is read in native byte order. Its first sample, and the first sample of
		// the view's buffer copy, must both be non-zero.
		ByteBuffer played = ByteBuffer.allocate(block).order(ByteOrder.nativeOrder());
		try (FileInputStream in = new FileInputStream(pcm)) {
			in.read(played.array());
		}
		assertNotEquals(0, played.getShort(0));
		assertNotEquals(0, buffer[0]);
	}
}
