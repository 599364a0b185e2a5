package org.zalvavo.arcade.iconlist;

import android.graphics.drawable.Drawable;

/**
 * One row of the file list: its text and its icon, ordered by the text.
 */
public class IconifiedText implements Comparable<IconifiedText> {
	private String mText;
	private Drawable mIcon;

	public IconifiedText(String text, Drawable icon) {
		mText = text;
		mIcon = icon;
	}

	public String getText() {
		return mText;
	}

	public Drawable getIcon() {
		return mIcon;
	}

	/**
	 * Orders rows by their text alone and case-sensitively; the icon plays no part, and a null
	 * text throws here.
	 */
	public int compareTo(IconifiedText other) {
		return mText.compareTo(other.getText());
	}
}
