/*
 * Checks FileBrowser under Robolectric. The test builds a folder on /sdcard holding a subfolder, a
 * zip and a text file. It then walks the list by clicking rows and pressing back. Finally it
 * checks that choosing the zip and confirming the dialog starts GameActivity with the zip's
 * absolute path in the "RES" extra. The helpers read the row texts from the adapter and click a
 * row by its text.
 */
package org.zalvavo.arcade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.zalvavo.arcade.iconlist.IconifiedText;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	/**
	 * Relies on the adapter's items being IconifiedText, because each row's text is read through
	 * getItem.
	 */
	private static List<String> rows(FileBrowser browser) {
		ListAdapter adapter = browser.getListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			rows.add(((IconifiedText) adapter.getItem(i)).getText());
		return rows;
	}

	private static void click(FileBrowser browser, String row) {
		ListView list = browser.getListView();
		int position = rows(browser).indexOf(row);
		// If the text is missing, this fails and shows the current rows, instead of clicking at
		// position -1.
		assertTrue(row + " in " + rows(browser), position >= 0);
		list.performItemClick(null, position, position);
	}

	@Test
	public void listsFoldersAndZipsOpensFoldersAndStartsTheChosenGame() throws Exception {
		File dir = Device.folder("browser");
		new File(dir, "roms").mkdir();
		File zip = Device.file(dir, "game.zip", new byte[] { 'P', 'K', 3, 4 });
		Device.file(dir, "notes.txt", new byte[] { 'x' });

		FileBrowser browser = Robolectric.setupActivity(FileBrowser.class);
		// The first listing is the top folder, which has no ".." row; the test goes into /browser
		// from there.
		assertFalse(rows(browser).contains(".."));
		click(browser, "/browser");
		// Only folders and .zip files are listed, in sorted order, with ".." first; notes.txt is
		// left out.
		assertEquals(Arrays.asList("..", "/game.zip", "/roms"), rows(browser));
		TextView row = (TextView) browser.getListAdapter().getView(1, null, browser.getListView());
		assertEquals("/game.zip", row.getText().toString());
		assertNotNull(row.getCompoundDrawables()[0]);

		click(browser, "/roms");
		assertEquals(Arrays.asList(".."), rows(browser));
		// Back inside a subfolder goes up one level instead of closing the screen, and returns
		// true because the key was consumed.
		assertTrue(browser.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals(Arrays.asList("..", "/game.zip", "/roms"), rows(browser));
		click(browser, "..");
		assertTrue(rows(browser).contains("/browser"));
		click(browser, "/browser");

		click(browser, "/game.zip");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(browser.getString(R.string.alert_message) + " game.zip",
				shadowOf(dialog).getMessage().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Drains the main looper so the work started by the button's click has run before the
		// started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent game = shadowOf(browser).getNextStartedActivity();
		assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
		assertEquals(zip.getAbsolutePath(), game.getStringExtra("RES"));
	}
}
