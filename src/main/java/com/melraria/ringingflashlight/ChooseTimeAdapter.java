/*
 * Shows a list of strings in a list view, one text row per item, and colors the row at position 6
 * in holo_red and every other row in the normal text color.
 */
package com.melraria.ringingflashlight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class ChooseTimeAdapter extends ArrayAdapter<String> {
	private List<String> items;
	private Context context;

	public ChooseTimeAdapter(List<String> items, Context context) {
		super(context, R.layout.choose_time_dialog_listview_item, items);
		this.items = items;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate the layout
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.choose_time_dialog_listview_item, parent, false);
		}
		// The tag holds the row's index, so a click handler can tell which item was picked from
		// the view alone.
		TextView textView = (TextView) convertView.findViewById(R.id.textView);
		textView.setText(items.get(position));
		textView.setTag(position);

		// Both branches set a color because a recycled row keeps the color of the item it showed
		// last.
		if (position == 6) {
			textView.setTextColor(context.getResources().getColor(R.color.holo_red));
		} else {
			textView.setTextColor(context.getResources().getColor(R.color.textColor));
		}

		return convertView;
	}
}
