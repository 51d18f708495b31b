package com.melraria.ringingflashlight;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Each row reads the same position from keys, dateTimes, times and dayNumbers, so the four lists
 * must stay the same length and order. The row count comes from keys.
 */
public class TimeRowAdapter extends ArrayAdapter<String> {
	private List<String> keys;
	private List<String> dateTimes;
	private List<String> times;
	private List<Integer> dayNumbers;
	private Context context;

	public TimeRowAdapter(List<String> keys, List<String> dateTimes, List<String> times, List<Integer> dayNumbers,
			RowCloseListener listener, Context context) {
		super(context, R.layout.manage_time_row, keys);
		this.keys = keys;
		this.dateTimes = dateTimes;
		this.times = times;
		this.context = context;
		this.dayNumbers = dayNumbers;
		this.listener = listener;
	}

	private RowCloseListener listener = null;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate the layout
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.manage_time_row, parent, false);
		}
		TextView lblDateTime = (TextView) convertView.findViewById(R.id.lblDateTime);
		lblDateTime.setText(dateTimes.get(position));

		// Day 6, Sunday, draws the date in holo_red and any other day in grey. Both branches set a
		// color because a recycled row keeps its last one.
		if (dayNumbers.get(position) == 6) {
			lblDateTime.setTextColor(context.getResources().getColor(R.color.holo_red));
		} else {
			lblDateTime.setTextColor(context.getResources().getColor(R.color.grey));
		}

		TextView lblTime = (TextView) convertView.findViewById(R.id.lblTime);
		lblTime.setText(times.get(position));

		RelativeLayout rlClose = (RelativeLayout) convertView.findViewById(R.id.rlClose);
		// The key rides in the tag, so a click reports the row bound now, even after the view is
		// recycled.
		rlClose.setTag(keys.get(position));
		rlClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// With no listener set, a close tap does nothing.
				if (listener != null)
					listener.onClose(view.getTag().toString());
			}
		});

		return convertView;
	}
}
