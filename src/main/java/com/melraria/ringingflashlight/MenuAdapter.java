/*
 * Builds menu rows that each show an icon and a label taken from the same position in the images
 * and texts lists. The row count comes from texts, the list handed to the parent adapter, so
 * images must hold at least as many entries, in the same order.
 */
package com.melraria.ringingflashlight;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class MenuAdapter extends ArrayAdapter<String> {
	private List<String> texts;
	private List<Drawable> images;
	private Context context;

	public MenuAdapter(List<Drawable> images, List<String> texts, Context context) {
		super(context, R.layout.manage_time_row, texts);
		this.texts = texts;
		this.images = images;
		this.context = context;
	}

	private RowCloseListener listener = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate the layout
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.activity_menu_listview, parent, false);
		}

		// Set image
		ImageView img = (ImageView) convertView.findViewById(R.id.img);
		// Throws IndexOutOfBoundsException if images is shorter than texts, because position runs
		// over every index of texts.
		img.setImageDrawable(images.get(position));

		// Set text
		TextView txt = (TextView) convertView.findViewById(R.id.txt);
		txt.setText(texts.get(position));

		return convertView;
	}
}
