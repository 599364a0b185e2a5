package org.zalvavo.arcade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The device folders that the app's paths name, created here as the device and its installer
 * would, and the files that tests put in them.
 */
final class Device {
	static final File SDCARD = new File("/sdcard");
	static final File APP_ROOT = new File(LibMgr.APP_ROOT);

	/** A fresh, empty folder under /sdcard. */
	static File folder(String name) {
		// Creates the app's folder as well, so code writing under LibMgr.APP_ROOT finds it.
		APP_ROOT.mkdirs();
		File dir = new File(SDCARD, name);
		// Removes what an earlier test left, so each test starts from an empty folder.
		delete(dir);
		dir.mkdirs();
		return dir;
	}

	static File file(File dir, String name, byte[] content) throws IOException {
		File file = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(content);
		}
		return file;
	}

	/**
	 * Depth first: a folder is removed only after its children; failures are ignored.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null)
			for (File child : children)
				delete(child);
		file.delete();
	}
}
