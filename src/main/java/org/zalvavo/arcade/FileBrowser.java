/*
 * Lets the user walk the directory tree from a fixed start path and pick a zip archive to run.
 * browseTo either lists a directory through fill, which builds the sorted icon rows handed to the
 * list adapter, or takes the target as the chosen file, stores it in selectFile and shows dialog
 * 0. Confirming that dialog starts GameActivity with the absolute path under the extra "RES". List
 * clicks and the back key route back through browseTo or upOneLevel, so currentDirectory is the
 * state they all share.
 */
package org.zalvavo.arcade;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.zalvavo.arcade.iconlist.IconifiedText;
import org.zalvavo.arcade.iconlist.IconifiedTextListAdapter;

public class FileBrowser extends ListActivity {
	/**
	 * Also the point where the back key stops climbing and where the up row is left out.
	 */
	private static final String START_PATH = "/sdcard";
	private List<IconifiedText> directoryEntries = new ArrayList<IconifiedText>();
	/**
	 * Row labels are paths relative to this directory, so it must be the directory whose listing
	 * is shown.
	 */
	private File currentDirectory = new File(START_PATH);
	/**
	 * Set by browseTo just before showDialog(0); read later by onPrepareDialog and by the OK
	 * handler.
	 */
	private File selectFile ;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
		browseTo(currentDirectory);
	}

	/**
	 * getParent() is null only at the filesystem root, so going up from there does nothing.
	 */
	private void upOneLevel() {
		if (currentDirectory.getParent() != null)
			this.browseTo(currentDirectory.getParentFile());
	}

	private void browseTo(final File aDirectory) {
		// A directory whose name ends in .zip counts as a file choice, as does any path that is
		// not a directory.
		if (aDirectory.isDirectory()
				&& !aDirectory.getName().endsWith(".zip")) {
			this.setTitle(aDirectory.getAbsolutePath() + " -- " + this.getString(R.string.app_name) );
			this.currentDirectory = aDirectory;
			fill(aDirectory.listFiles());
		} else {
			selectFile = aDirectory;
			// The dialog is built once through onCreateDialog, while onPrepareDialog runs on every
			// show, so the message always names the current selectFile.
			showDialog(0);
		}
	}
	
	private void openFile(final File aFile) {
		Intent game = new Intent(this, GameActivity.class);
		game.putExtra("RES", aFile.getAbsolutePath());
		startActivity(game);
		
	}

	/**
	 * files may be null, which lists only the up row.
	 */
	private void fill(File[] files) {
		this.directoryEntries.clear();

		// Add the "up one level" row, except at the start path
		if (currentDirectory.getParent() != null
				&& !currentDirectory.getAbsolutePath().equalsIgnoreCase(START_PATH)) {
			Drawable upOneLevelIcon = getResources().getDrawable(R.drawable.uponelevel);
			this.directoryEntries.add(new IconifiedText(this
					.getString(R.string.up_one_level), upOneLevelIcon));
		}

		// listFiles() returns null for unreadable directories
		if (files != null) {
			for (File currentFile : files) {
				if (currentFile.isDirectory()  || currentFile.getName().endsWith(".zip")) {
						Drawable currentIcon = null;
						if (currentFile.isDirectory()) {
							currentIcon = getResources().getDrawable(R.drawable.folder);
						} else {
							currentIcon = getResources().getDrawable(R.drawable.packed);
						}
						// Strips the parent path so the label keeps its leading separator: in
						// /sdcard/roms, /sdcard/roms/a.zip becomes "/a.zip", which onListItemClick
						// appends back onto the directory path.
						int currentPathStringLenght = this.currentDirectory
								.getAbsolutePath().length();
						directoryEntries.add(new IconifiedText(currentFile
								.getAbsolutePath().substring(
										currentPathStringLenght), currentIcon));
				
				}
			}
		}
		// The adapter gets this same list, so a clicked position indexes directoryEntries
		// directly.
		Collections.sort(this.directoryEntries);

		IconifiedTextListAdapter itla = new IconifiedTextListAdapter(this);
		itla.setListItems(this.directoryEntries);
		this.setListAdapter(itla);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		String selectedFileString = this.directoryEntries.get(position)
				.getText();
		if (selectedFileString.equals(this.getString(R.string.current_dir))) {
			// Refresh
			this.browseTo(this.currentDirectory);
		} else if (selectedFileString.equals(this
				.getString(R.string.up_one_level))) {
			this.upOneLevel();
		} else {
			// Rebuilds the full path by plain concatenation, e.g. "/sdcard/roms" + "/a.zip".
			File clickedFile = new File(this.currentDirectory
					.getAbsolutePath()
					+ this.directoryEntries.get(position).getText());
			this.browseTo(clickedFile);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back climbs one level until the start path is reached; there it goes to the default
		// handling, and false is returned.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& !currentDirectory.getAbsolutePath().equalsIgnoreCase(START_PATH)) {
			this.upOneLevel();
			handled = true;
		} else {
			super.onKeyDown(keyCode, event);
			handled = false;
		}
		return handled;
	}
	protected Dialog onCreateDialog(int id) {
		return new AlertDialog.Builder(FileBrowser.this)
				.setIcon(R.drawable.icon)
				.setTitle(R.string.alert_title)
				.setMessage(R.string.alert_message)
				.setPositiveButton(R.string.alert_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								
								openFile(selectFile);
							}
						})
				.setNegativeButton(R.string.alert_cancel, null).create();
	}
	
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Puts the chosen file's name into the reused dialog's message each time it is shown.
		if (id == 0) {
			((AlertDialog)dialog).setMessage(this.getString(R.string.alert_message) + " " + selectFile.getName() );
    	} 
		super.onPrepareDialog(id, dialog);
	}
}
