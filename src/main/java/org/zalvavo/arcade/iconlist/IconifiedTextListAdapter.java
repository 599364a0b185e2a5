/*
 * Adapts a list of IconifiedText rows to a list view. setListItems swaps in the list that
 * getCount, getItem and getView all read. getView fills one TextView per row, with the item's icon
 * drawn on its left and the text beside it.
 */
package org.zalvavo.arcade.iconlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows each IconifiedText as one row: its icon, then its text.
 */
public class IconifiedTextListAdapter extends BaseAdapter {
	private Context mContext;
	private List<IconifiedText> mItems = new ArrayList<IconifiedText>();

	public IconifiedTextListAdapter(Context context) {
		mContext = context;
	}

	public void setListItems(List<IconifiedText> items) {
		// The given list is kept as is rather than copied, so the adapter shows whatever that list
		// holds at the next redraw.
		mItems = items;
	}

	public int getCount() {
		return mItems.size();
	}

	public Object getItem(int position) {
		return mItems.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// The view the list passes back for reuse is cast straight to TextView, which holds
		// because this method only ever makes TextViews.
		TextView row = (convertView != null) ? (TextView) convertView : new TextView(mContext);
		IconifiedText item = mItems.get(position);
		row.setText(item.getText());
		row.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null, null);
		// Leaves 8 pixels between the icon and the text.
		row.setCompoundDrawablePadding(8);
		return row;
	}
}
