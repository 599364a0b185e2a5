/*
 * Tests Setting, KeySetting and KeypadSetting. Their values live in static fields shared with
 * GameView and are written to key.config under the app root when Setting pauses, and Main loads
 * them back. Each test starts and ends with no key.config and freshly loaded defaults, so static
 * values cannot leak from one test to the next. The tests cover the sound and keypad toggles and
 * their labels, saving and reloading, the default key table, typing keys into key fields and a
 * game then using them, and dragging a pad, saving it and finding it by touch.
 */
package org.zalvavo.arcade;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
	static final File CONFIG = new File(LibMgr.APP_ROOT, "key.config");
	// the key fields in the order of the key table's slots 1 to 19
	static final int[] FIELDS = { R.id.textStart, R.id.textCoin, R.id.textA, R.id.textB, R.id.textC, R.id.textD,
			R.id.textE, R.id.textF, R.id.textAB, R.id.textCD, R.id.textABC, R.id.textUp, R.id.textDown, R.id.textLeft,
			R.id.textRight, R.id.textUL, R.id.textUR, R.id.textDL, R.id.textDR };
	/**
	 * The pad views are listed in the order of the KeypadX and KeypadY slots, so PADS[i] sits at
	 * KeypadX[i], KeypadY[i].
	 */
	static final int[] PADS = { R.id.Keypad_A, R.id.Keypad_B, R.id.Keypad_C, R.id.Keypad_ABC };

	/** Main loads the settings, here with no key.config: each test starts from the defaults. */
	@Before
	@After
	public void defaults() {
		// The folder is made first so key.config has somewhere to be written when a test saves.
		Device.APP_ROOT.mkdirs();
		CONFIG.delete();
		Setting.loadConfigFile();
	}

	@Test
	public void togglesAndScreensOfTheSettingsAreSavedToKeyConfigAndLoadedBack() throws Exception {
		Setting setting = Robolectric.setupActivity(Setting.class);
		Button sound = (Button) setting.findViewById(R.id.Btn_Sound);
		Button keypad = (Button) setting.findViewById(R.id.Btn_ShowVK);
		// Sound starts off, and each click flips both the static flag and the button's label.
		assertEquals(setting.getString(R.string.text_sound_off), sound.getText().toString());
		sound.performClick();
		keypad.performClick();
		assertTrue(GameView.enableSound && GameView.virtualKeypad);
		assertEquals(setting.getString(R.string.text_sound_on), sound.getText().toString());
		assertEquals(setting.getString(R.string.text_vk_on), keypad.getText().toString());
		setting.findViewById(R.id.Btn_Keymap).performClick();
		assertEquals(KeySetting.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		setting.findViewById(R.id.Btn_Virtual).performClick();
		assertEquals(KeypadSetting.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());

		KeypadSetting.KeypadY[KeypadDefine.PAD_C] = 77;
		// Pausing and stopping a new Setting writes key.config. The 77 set just before shows that
		// the keypad values are read from the static arrays when saving.
		Robolectric.buildActivity(Setting.class).setup().pause().stop();
		Properties saved = new Properties();
		try (FileInputStream in = new FileInputStream(CONFIG)) {
			saved.load(in);
		}
		// 2 toggles, 19 key slots and 8 pad coordinates (4 pads, each with x and y) make 29
		// entries.
		assertEquals(2 + 19 + 8, saved.size());
		assertEquals("true", saved.getProperty("Sound"));
		// Pad entries are named by pad index, so the 77 stored for PAD_C appears as KeypadY2.
		assertEquals("77", saved.getProperty("KeypadY2"));

		GameView.enableSound = GameView.virtualKeypad = false;
		KeypadSetting.KeypadY[KeypadDefine.PAD_C] = 0;
		// The statics were cleared first, so starting Main can only bring the values back by
		// reading key.config.
		Robolectric.setupActivity(Main.class);
		assertTrue(GameView.enableSound && GameView.virtualKeypad);
		assertEquals(77, KeypadSetting.KeypadY[KeypadDefine.PAD_C]);
		sound = (Button) Robolectric.setupActivity(Setting.class).findViewById(R.id.Btn_Sound);
		// A new Setting screen labels its sound button from the loaded flag.
		assertEquals(setting.getString(R.string.text_sound_on), sound.getText().toString());
	}

	@Test
	public void withNoKeyConfigTheDefaultKeysAreGameViewsOwnTable() {
		// With no key.config, the mapping keeps GameView's own table. Slot 0 holds 0, and slots 1
		// to 19 follow FIELDS.
		KeySetting.updateKeyMapping();
		assertArrayEquals(new int[] { 0, KeyEvent.KEYCODE_1, KeyEvent.KEYCODE_2, KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_S,
				KeyEvent.KEYCODE_W, KeyEvent.KEYCODE_D, KeyEvent.KEYCODE_E, KeyEvent.KEYCODE_Q, KeyEvent.KEYCODE_Z,
				KeyEvent.KEYCODE_C, KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_I, KeyEvent.KEYCODE_M, KeyEvent.KEYCODE_J,
				KeyEvent.KEYCODE_K, KeyEvent.KEYCODE_U, KeyEvent.KEYCODE_O, KeyEvent.KEYCODE_N, KeyEvent.KEYCODE_COMMA },
				GameView.KEY_MAPPING);
		// Both toggles default to off.
		assertFalse(GameView.enableSound || GameView.virtualKeypad);
	}

	@Test
	public void aKeyPressedInAFieldSetsItAndTheNextGameUsesIt() throws Exception {
		ActivityController<KeySetting> screen = Robolectric.buildActivity(KeySetting.class).setup();
		KeySetting keys = screen.get();
		StringBuilder shown = new StringBuilder();
		for (int field : FIELDS)
			shown.append(((EditText) keys.findViewById(field)).getText());
		// Each field shows the label of its slot's key, so the 19 fields read
		// "12ASWDEQZCXIMJKUON," in order.
		assertEquals("12ASWDEQZCXIMJKUON,", shown.toString());

		EditText a = (EditText) keys.findViewById(R.id.textA);
		EditText up = (EditText) keys.findViewById(R.id.textUp);
		EditText dr = (EditText) keys.findViewById(R.id.textDR);
		// A key press in a field replaces the field's text with that key's label and is consumed.
		assertTrue(a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_G)));
		assertTrue(up.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_8)));
		// Space is refused, so onKey returns false. Comma is accepted and shown in the field.
		assertFalse(keys.onKey(dr, KeyEvent.KEYCODE_SPACE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE)));
		assertTrue(keys.onKey(dr, KeyEvent.KEYCODE_COMMA, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_COMMA)));
		assertEquals("G", a.getText().toString());
		assertEquals("8", up.getText().toString());
		assertEquals(",", dr.getText().toString());
		EditText b = (EditText) keys.findViewById(R.id.textB);
		// The cursor is put after the one character so that DEL removes it and empties the field.
		b.setSelection(1);
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		assertEquals("", b.getText().toString());
		// Pausing KeySetting ends the editing. The game started next reads the new keys into
		// KEY_MAPPING.
		screen.pause();

		Game game = new Game(GameTest.rom("keys.zip"));
		assertEquals(KeyEvent.KEYCODE_8, GameView.KEY_MAPPING[GameView.KEY_UP]);
		assertEquals("an emptied field keeps its key", KeyEvent.KEYCODE_S, GameView.KEY_MAPPING[GameView.KEY_B]);
		// The old A key no longer presses A, and the new G key does.
		game.press(KeyEvent.KEYCODE_A);
		game.frames();
		assertNull(game.find(Game.MARK));
		game.press(KeyEvent.KEYCODE_G);
		game.frames();
		assertNotNull("A held", game.find(Game.MARK));
		game.leave();
	}

	@Test
	public void aDraggedPadIsSavedAndTheGamesKeypadFindsItThere() {
		KeypadSetting keypad = Robolectric.setupActivity(KeypadSetting.class);
		// Draining the looper lets the layout place each pad view at its saved coordinates before
		// they are read.
		shadowOf(Looper.getMainLooper()).idle();
		for (int pad = 0; pad < PADS.length; pad++) {
			View view = keypad.findViewById(PADS[pad]);
			assertEquals(KeypadSetting.KeypadX[pad], view.getLeft());
			assertEquals(KeypadSetting.KeypadY[pad], view.getTop());
		}
		int x = KeypadSetting.KeypadX[KeypadDefine.PAD_B] + 10, y = KeypadSetting.KeypadY[KeypadDefine.PAD_B] + 10;
		// Press 10 px inside pad B, drag to (200, 150) and lift. The pad is then centred on the
		// finger, so its left edge is 200 - SIZE/2 and its top is 150 - SIZE/2.
		keypad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		keypad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 150, 0));
		keypad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 150, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(200 - KeypadDefine.SIZE / 2, keypad.findViewById(R.id.Keypad_B).getLeft());
		assertEquals(150 - KeypadDefine.SIZE / 2, KeypadSetting.KeypadY[KeypadDefine.PAD_B]);

		// Setting's pause saves the moved pad. KeypadX[PAD_B] is zeroed so that only reloading
		// through Main can bring it back. pick then finds pad B at (200, 150) and returns -1 at
		// its old spot, where no pad now lies.
		Robolectric.buildActivity(Setting.class).setup().pause().stop();
		KeypadSetting.KeypadX[KeypadDefine.PAD_B] = 0;
		Robolectric.setupActivity(Main.class);
		assertEquals(KeypadDefine.PAD_B, KeypadSetting.pick(200, 150));
		assertEquals(-1, KeypadSetting.pick(x, y));
	}
}
