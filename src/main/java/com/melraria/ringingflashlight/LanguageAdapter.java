/*
 * Shows each language name from the given list as one row of a chooser, putting only that text in
 * each row.
 */
package com.melraria.ringingflashlight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class LanguageAdapter extends ArrayAdapter<String> {
	private List<String> languages;
	private Context context;

	public LanguageAdapter(List<String> languages, Context context) {
		super(context, R.layout.popup_choose_language_item, languages);
		this.languages = languages;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate the layout
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.popup_choose_language_item, parent, false);
		}
		// Text is the only thing a row shows, so resetting it is all a recycled row needs before
		// it shows a new language.
		TextView txtLang = (TextView) convertView.findViewById(R.id.txtLang);
		txtLang.setText(languages.get(position));

		return convertView;
	}
}
