/*
 * Checks that Main's three buttons start FileBrowser, Setting and About in that order, and that
 * About shows the text_about string.
 */
package org.zalvavo.arcade;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	@Test
	public void buttonsOpenFileListSettingsAndAbout() {
		Main main = Robolectric.setupActivity(Main.class);
		int[] buttons = { R.id.Button01, R.id.Button02, R.id.Button03 };
		Class<?>[] screens = { FileBrowser.class, Setting.class, About.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			// getNextStartedActivity takes each intent off the queue, so each pass of the loop
			// reads the intent its own click started.
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
		About about = Robolectric.setupActivity(About.class);
		assertEquals(main.getString(R.string.text_about),
				((TextView) about.findViewById(R.id.TextView01)).getText().toString());
	}
}
