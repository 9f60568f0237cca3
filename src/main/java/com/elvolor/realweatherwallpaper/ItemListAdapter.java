/*
 * Feeds a list view from the public list of ItemLocation matches. The count and the items are read
 * from that list directly, a row's id is its position, and each row shows the match's name.
 */
package com.elvolor.realweatherwallpaper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the city dialog: one text line per found location, showing its name.
 */
public class ItemListAdapter extends BaseAdapter {

	public ArrayList<ItemLocation> list = new ArrayList<ItemLocation>();
	Context mContext;

	public ItemListAdapter(Context context)
	{
		mContext = context;
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public ItemLocation getItem(int position)
	{
		return list.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused as it is. The cast below holds because simple_list_item_1 is a
		// single TextView.
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);

		((TextView)convertView).setText(getItem(position).name);
		return convertView;
	}
}
