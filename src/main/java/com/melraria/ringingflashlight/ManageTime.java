/*
 * Lets the user manage a list of weekly time windows, each a weekday with a start and end hour and
 * minute, stored as one JSON string in preferences under "KEY_DATE_JSON". The stored form is an
 * object whose "I" array holds entries with the fields ID, D, FH, FM, TH and TM. loadTimes parses
 * that string into index-aligned lists and hands them to a TimeRowAdapter. The add dialog appends
 * a new entry, and the delete dialog rewrites the array without the chosen ID. Each change writes
 * the whole string back and then calls loadTimes to rebuild the list.
 */
package com.melraria.ringingflashlight;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the add-row click itself, and is registered as the item listener of the time list.
 */
public class ManageTime extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {

	/**
	 * Shows the saved windows; a new adapter is set on it each time loadTimes runs.
	 */
	private ListView timeList = null;

	/**
	 * Assigned only in loadAd, so the lifecycle methods below rely on onCreate having reached
	 * loadAd first.
	 */
	private AdView adView;
	/**
	 * Language file key read once in onCreate, then passed to every loadAssetProperty call for
	 * localized text.
	 */
	private String language = "";
	private RelativeLayout addTimeButton = null;
	/**
	 * Forwards resume, pause and destroy to the banner so its lifecycle follows the activity.
	 */
	@Override
	public void onResume() {
		super.onResume();
		adView.resume();

	}

	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	protected void loadAd() {
		// Load an ad into the AdMob banner view.
		adView = (AdView) findViewById(R.id.adView);
		// The builder marks one device as a test device before the request is built and sent.
		AdRequest adRequest = new AdRequest.Builder().addTestDevice("0BF59013200478D6C44199AFDB014F1C").build();
		adView.loadAd(adRequest);
	}

	/**
	 * Sets up the header, the animated add button and the list, then loads the saved windows and
	 * the banner ad.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.manage_time);

		RelativeLayout rl = (RelativeLayout) findViewById(R.id.llHeader);

		TextView lblTitle = (TextView) rl.findViewById(R.id.lblTitle);
		FlashUtils.setTextViewFont(getAssets(), lblTitle, AppKeys.MEDIUM_FONT);

		// language must be set before any localized text is loaded, including the title just
		// below.
		language = FlashUtils.getPrefString(getApplicationContext(),
				AppKeys.LANG_KEY, AppKeys.ENGLISH_FILE);
		lblTitle.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"manage_time", language));
		ImageView imgInfor = (ImageView) rl.findViewById(R.id.imgInfor);
		imgInfor.setVisibility(View.GONE);

		ImageView imgBack = (ImageView) rl.findViewById(R.id.imgBack);
		imgBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The bottom-to-top animation is attached to the add button, so it plays when the button
		// is first drawn.
		Animation btt = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.btt);
		addTimeButton = (RelativeLayout) findViewById(R.id.rlAdd);
		addTimeButton.setOnClickListener(this);
		addTimeButton.setAnimation(btt);

		timeList = (ListView) findViewById(R.id.llTimes);
		// loadTimes needs timeList, which is assigned on the line above.
		loadTimes();
		loadAd();
	}

	/**
	 * Rebuilds the list from preferences, keeping four lists in step: IDs, localized weekday
	 * names, display strings and weekday numbers. Position i in every list describes the same
	 * stored entry.
	 */
	private void loadTimes() {
		List<String> ids = new ArrayList<String>();
		List<String> weekdays = new ArrayList<String>();
		List<String> dateTimes = new ArrayList<String>();
		List<Integer> dayNumbers = new ArrayList<Integer>();

		String jsdata = FlashUtils.getPrefString(getApplicationContext(),
				"KEY_DATE_JSON", "");
		// An empty or blank string means nothing is saved yet, so the adapter gets empty lists.
		if (!(jsdata.trim().length() == 0)) {
			try {
				JSONObject all = new JSONObject(jsdata);
				// If the "I" array or a field is missing, the JSONException stops parsing and the
				// adapter is built from whatever was collected before it.
				JSONArray items = all.getJSONArray("I");
				for (int i = 0; i < items.length(); i++) {
					ids.add(items.getJSONObject(i).getString("ID"));
					// Builds the display text from the four time fields; FH "08", FM "30", TH
					// "17", TM "00" gives "08 : 30 - 17 : 00".
					dateTimes.add(items.getJSONObject(i).getString("FH")
							+ " : "
							+ items.getJSONObject(i).getString("FM")
							+ " - "
							+ items.getJSONObject(i).getString("TH")
							+ " : "
							+ items.getJSONObject(i).getString("TM"));
					// D is stored as a string but read as an integer, so the stored value must be
					// a number string.
					int weekday = Integer.parseInt(items.getJSONObject(i)
							.getString("D"));
					dayNumbers.add(weekday);
					String wd = "";
					// Weekday numbers start at Monday: 0 is Monday and 6 is Sunday, the same order
					// as the picker list in showChooseTimeDialog.
					switch (weekday) {
					case 0:
						wd = FlashUtils.loadAssetProperty(
								getApplicationContext(), "monday", language);
						break;
					case 1:
						wd = FlashUtils.loadAssetProperty(
								getApplicationContext(), "tuesday", language);
						break;
					case 2:
						wd = FlashUtils.loadAssetProperty(
								getApplicationContext(), "wednesday", language);
						break;
					case 3:
						wd = FlashUtils.loadAssetProperty(
								getApplicationContext(), "thursday", language);
						break;
					case 4:
						wd = FlashUtils.loadAssetProperty(
								getApplicationContext(), "friday", language);
						break;
					case 5:
						wd = FlashUtils.loadAssetProperty(
								getApplicationContext(), "saturday", language);
						break;
					case 6:
						wd = FlashUtils.loadAssetProperty(
								getApplicationContext(), "sunday", language);
						break;
					// A number outside 0 to 6 still gets a row, with an empty weekday name.
					default:
						break;
					}
					weekdays.add(wd);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		// The adapter reports delete requests through DeleteRequestListener, which opens the
		// confirm dialog for that row's ID.
		TimeRowAdapter adp = new TimeRowAdapter(ids, weekdays, dateTimes,
				dayNumbers, new DeleteRequestListener(), getApplicationContext());
		timeList.setAdapter(adp);
		timeList.setOnItemClickListener(this);
	}

	/**
	 * Connects the adapter's close callback to the delete confirmation, passing along the row's
	 * stored ID.
	 */
	private class DeleteRequestListener implements RowCloseListener {

		@Override
		public void onClose(String id) {
			showDeleteDialog(id);

		}
	}

	/**
	 * Shows a confirm popup; only the OK button changes stored data, while cancel and X just
	 * dismiss.
	 */
	private void showDeleteDialog(final String id) {

		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent_NoTitleBar);

		// Sets enter and exit animations on the dialog's window through its layout attributes
		// before the content is set.
		dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;

		dialog.setContentView(R.layout.popup_alert);

		TextView txtTitle = (TextView) dialog.findViewById(R.id.txtTitle);
		txtTitle.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"application_name", language));

		Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
		btnCancel.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"cancel", language));
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		Button btnX = (Button) dialog.findViewById(R.id.btnX);
		btnX.setText("X");
		btnX.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();

			}
		});

		TextView contentText = (TextView) dialog
				.findViewById(R.id.txtContent);

		contentText.setText(FlashUtils.loadAssetProperty(
				getApplicationContext(), "delete_confirm", language));

		Button btnSubmit = (Button) dialog.findViewById(R.id.btnSubmit);
		btnSubmit.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"ok", language));
		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Rereads preferences instead of using the list's data, so the delete works on the
				// latest stored string.
				String jsdata = FlashUtils.getPrefString(
						getApplicationContext(), "KEY_DATE_JSON", "");
				// If nothing is stored, the parse error is ignored and an empty object and array
				// are used, so the loop below does nothing.
				boolean hasData = !(jsdata.trim().length() == 0);
				JSONObject jdate = null;
				try {
					jdate = new JSONObject(jsdata);
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (!hasData) {
					jdate = new JSONObject();
				}

				JSONArray datesArr = null;

				if (!hasData) {
					datesArr = new JSONArray();
				} else {
					try {
						datesArr = jdate.getJSONArray("I");
					} catch (JSONException e) {
						datesArr = new JSONArray();
						e.printStackTrace();
					}
				}

				// Copies every entry whose ID differs from the one being deleted into a new array,
				// field by field. Every entry with a matching ID is dropped.
				JSONArray filteredArr = new JSONArray();
				for (int i = 0; i < datesArr.length(); i++) {
					JSONObject obj = null;
					try {
						obj = datesArr.getJSONObject(i);
					} catch (JSONException e) {
						e.printStackTrace();
					}

					try {
						// Comparison is by exact string equality with the ID given by the row.
						if (!obj.getString("ID").equals(id)) {
							JSONObject jtime = new JSONObject();
							jtime.put("ID", obj.getString("ID"));
							jtime.put("D", obj.getString("D"));
							jtime.put("FH", obj.getString("FH"));
							jtime.put("FM", obj.getString("FM"));
							jtime.put("TH", obj.getString("TH"));
							jtime.put("TM", obj.getString("TM"));
							filteredArr.put(jtime);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				// Only the "I" key is written back; other keys in the stored object are not copied
				// over.
				JSONObject jallObject = new JSONObject();
				try {
					jallObject.put("I", filteredArr);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Saves first and then calls loadTimes, so the list reflects the deletion before
				// the popup closes.
				FlashUtils.setPrefString(getApplicationContext(),
						"KEY_DATE_JSON", jallObject.toString());
				loadTimes();
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int index, long id) {

	}

	/**
	 * Only the add-row button registers this activity as its click listener, so any click here
	 * opens the add dialog.
	 */
	@Override
	public void onClick(View v) {
		showChooseTimeDialog();

	}

	/**
	 * Builds the add dialog with hour and minute fields changed by up and down buttons, a weekday
	 * picker, reset, and save. On save the input is checked, then a new entry is appended to the
	 * stored JSON.
	 */
	private void showChooseTimeDialog() {
		final Dialog dialog = new Dialog(this,
				android.R.style.Theme_Translucent);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setCancelable(true);
		dialog.setContentView(R.layout.choose_time_dialog);

		// These four labels hold the chosen values as two-digit text, or "--" while unset; save
		// reads them straight from the labels.
		final TextView fromHrs = (TextView) dialog.findViewById(R.id.lblFromHour);
		final TextView fromMnts = (TextView) dialog.findViewById(R.id.lblFromMinute);
		final TextView toHrs = (TextView) dialog.findViewById(R.id.lblToHour);
		final TextView toMnts = (TextView) dialog.findViewById(R.id.lblToMinute);

		TextView upFromHour = (TextView) dialog.findViewById(R.id.lblUpFromHour);
		
		upFromHour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Up on the hour wraps: "--" or "23" becomes "00", otherwise add one with zero
				// padding, so "09" becomes "10".
				if(fromHrs.getText().toString().equals("--") || fromHrs.getText().toString().equals("23")){
					fromHrs.setText("00");
				}else{
					fromHrs.setText(String.format("%02d", (Integer.parseInt(fromHrs.getText().toString()) + 1)));
				}
				
				
			}
		});
		TextView upFromMinute = (TextView) dialog.findViewById(R.id.lblUpFromMinutes);
		upFromMinute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Minutes wrap the same way at 59, so "59" becomes "00" and "07" becomes "08".
                if(fromMnts.getText().toString().equals("--") || fromMnts.getText().toString().equals("59")){
					fromMnts.setText("00");
				}else{
					fromMnts.setText(String.format("%02d", (Integer.parseInt(fromMnts.getText().toString()) + 1)));
				}
			}
		});
		TextView upToHour = (TextView) dialog.findViewById(R.id.lblUpToHour);
		upToHour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                if(toHrs.getText().toString().equals("--") ||toHrs.getText().toString().equals("23")){
					toHrs.setText("00");
				}else{
					toHrs.setText(String.format("%02d", (Integer.parseInt(toHrs.getText().toString()) + 1)));
				}
			}
		});
		TextView upToMinute = (TextView)dialog.findViewById(R.id.lblUpToMinutes);
		upToMinute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                if(toMnts.getText().toString().equals("--") ||toMnts.getText().toString().equals("59")){
					toMnts.setText("00");
				}else{
					toMnts.setText(String.format("%02d", (Integer.parseInt(toMnts.getText().toString()) + 1)));
				}
				
			}
		});
		TextView downFromHour = (TextView) dialog.findViewById(R.id.lblDownFromHour);
		downFromHour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Down on the hour wraps the other way: "--" or "00" becomes "23", otherwise
                // subtract one, so "10" becomes "09".
                if(fromHrs.getText().toString().equals("--") ||fromHrs.getText().toString().equals("00")){
					fromHrs.setText("23");
				}else{
					fromHrs.setText(String.format("%02d", (Integer.parseInt(fromHrs.getText().toString()) - 1)));
				}
			}
		});
		TextView downFromMinute = (TextView) dialog.findViewById(R.id.lblDownFromMinutes);
		downFromMinute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                // Minutes step down from "00" or "--" to "59".
                if(fromMnts.getText().toString().equals("--") ||fromMnts.getText().toString().equals("00")){
					fromMnts.setText("59");
				}else{
					fromMnts.setText(String.format("%02d", (Integer.parseInt(fromMnts.getText().toString()) - 1)));
				}
				
			}
		});
		TextView downToHour = (TextView)dialog.findViewById(R.id.lblDownToHour);
		downToHour.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                if(toHrs.getText().toString().equals("--") ||toHrs.getText().toString().equals("00")){
					toHrs.setText("23");
				}else{
					toHrs.setText(String.format("%02d", (Integer.parseInt(toHrs.getText().toString()) - 1)));
				}
			}
		});
		TextView downToMinute = (TextView)dialog.findViewById(R.id.lblDownToMinutes);
		downToMinute.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                if(toMnts.getText().toString().equals("--") ||toMnts.getText().toString().equals("00")){
					toMnts.setText("59");
				}else{
					toMnts.setText(String.format("%02d", (Integer.parseInt(toMnts.getText().toString()) - 1)));
				}
				
			}
		});
		// Every field starts unset, so save stays blocked until all four have been stepped at
		// least once.
		fromHrs.setText("--");
		fromMnts.setText("--");
		toHrs.setText("--");
		toMnts.setText("--");

		TextView lblHeader = (TextView) dialog.findViewById(R.id.lblHeader);

		FlashUtils.getPrefString(getApplicationContext(),
				AppKeys.LANG_KEY, AppKeys.ENGLISH_FILE);

		lblHeader.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"popup_choose_time", language));

		TextView btnX = (TextView) dialog.findViewById(R.id.btnX);
		btnX.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// set up datename list
		final LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.ll1);
		// ll holds the time controls and dateList the weekday picker; the two handlers below
		// switch between them with animations.
		final ListView dateList = (ListView) dialog.findViewById(R.id.llDate);
		final TextView btnChooseWeekDayName = (TextView) dialog
				.findViewById(R.id.btnChooseWeekDayName);
		btnChooseWeekDayName.setText(FlashUtils.loadAssetProperty(
				getApplicationContext(), "date_name", language));
		// An empty tag means no weekday is chosen yet; save checks this tag and not the button
		// text.
		btnChooseWeekDayName.setTag("");
		// Built Monday through Sunday so a position matches the 0 to 6 numbering that loadTimes
		// expects.
		List<String> values = new ArrayList<String>();
		values.add(FlashUtils.loadAssetProperty(getApplicationContext(),
				"monday", language));
		values.add(FlashUtils.loadAssetProperty(getApplicationContext(),
				"tuesday", language));
		values.add(FlashUtils.loadAssetProperty(getApplicationContext(),
				"wednesday", language));
		values.add(FlashUtils.loadAssetProperty(getApplicationContext(),
				"thursday", language));
		values.add(FlashUtils.loadAssetProperty(getApplicationContext(),
				"friday", language));
		values.add(FlashUtils.loadAssetProperty(getApplicationContext(),
				"saturday", language));
		values.add(FlashUtils.loadAssetProperty(getApplicationContext(),
				"sunday", language));
		ChooseTimeAdapter adapter = new ChooseTimeAdapter(values,
				getApplicationContext());
		dateList.setAdapter(adapter);
		dateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// On pick, the row's text becomes the button label and the row's tag becomes the
				// weekday value that will be saved as D.
				ll.setVisibility(View.VISIBLE);
				TextView t = (TextView) view.findViewById(R.id.textView);
				btnChooseWeekDayName.setText(t.getText().toString());
				btnChooseWeekDayName.setTag(t.getTag().toString());
				Animation rtl = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.rtl);
				rtl.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The picker is hidden only when its slide-out ends, so it stays visible
						// while the animation runs.
						dateList.setVisibility(View.GONE);

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});
				Animation fadeIn = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_in);
				dateList.setAnimation(rtl);
				ll.setAnimation(fadeIn);

			}
		});

		// Tapping the weekday button opens the picker again, fading out the time controls and
		// hiding them once the fade ends.
		btnChooseWeekDayName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Animation ltr = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.ltr);
				Animation fadeOut = AnimationUtils.loadAnimation(
						getApplicationContext(), R.anim.fade_out);
				ll.setAnimation(fadeOut);
				fadeOut.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						ll.setVisibility(View.GONE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}
				});

				dateList.setVisibility(View.VISIBLE);
				dateList.setAnimation(ltr);

			}
		});

		TextView btnReset = (TextView) dialog.findViewById(R.id.btnReset);
		btnReset.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"reset", language));

		// Returns all four fields and the weekday to their unset state without touching stored
		// data.
		btnReset.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				fromHrs.setText("--");
				fromMnts.setText("--");
				toHrs.setText("--");
				toMnts.setText("--");
				btnChooseWeekDayName.setTag("");
				btnChooseWeekDayName.setText(FlashUtils.loadAssetProperty(
						getApplicationContext(), "date_name", language));

			}
		});

		TextView btnSetTime = (TextView) dialog.findViewById(R.id.btnSetTime);
		btnSetTime.setText(FlashUtils.loadAssetProperty(getApplicationContext(),
				"btn_set_time", language));
		btnSetTime.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Any unset field shows an error, and the dialog stays open.
				if (fromHrs.getText().toString().equals("--")
						|| fromMnts.getText().toString().equals("--")
						|| toHrs.getText().toString().equals("--")
						|| toMnts.getText().toString().equals("--")) {
					String t = FlashUtils.loadAssetProperty(
							getApplicationContext(), "error", language);
					String c = FlashUtils.loadAssetProperty(
							getApplicationContext(), "close", language);
					String m = FlashUtils.loadAssetProperty(
							getApplicationContext(), "alert_not_config_time",
							language);
					FlashUtils.showMessageDialog(ManageTime.this, t, m, c);

				} else {
					// Joins the hour and minute text into one number, so "08"+"30" gives 830 and
					// "17"+"05" gives 1705, which compares correctly as a time of day.
					int fromTime = Integer.parseInt(fromHrs.getText()
							.toString()
							+ fromMnts.getText().toString());
					int toTime = Integer.parseInt(toHrs.getText().toString()
							+ toMnts.getText().toString());

					// The end must be later than the start on the same day; equal times, or a
					// window such as 22:00 to 01:00 (2200 against 100), are refused.
					if (toTime <= fromTime) {
						String t = FlashUtils.loadAssetProperty(
								getApplicationContext(), "error", language);
						String c = FlashUtils.loadAssetProperty(
								getApplicationContext(), "close", language);
						String m = FlashUtils.loadAssetProperty(
								getApplicationContext(), "alert_time_greater",
								language);
						FlashUtils.showMessageDialog(ManageTime.this, t, m, c);
						return;

					} else {
						// A weekday must be chosen, which the non-empty tag shows.
						if (btnChooseWeekDayName.getTag().toString().length() > 0) {

							String jsdata = FlashUtils.getPrefString(
									getApplicationContext(),
									"KEY_DATE_JSON", "");
							boolean hasData = !(jsdata.trim().length() == 0);
							JSONObject jdate = null;
							try {
								jdate = new JSONObject(jsdata);
							} catch (JSONException e1) {
								e1.printStackTrace();
							}
							if (!hasData) {
								jdate = new JSONObject();
							}

							JSONArray datesArr = null;

							if (!hasData) {
								datesArr = new JSONArray();
							} else {
								try {
									datesArr = jdate.getJSONArray("I");
								} catch (JSONException e) {
									datesArr = new JSONArray();
									e.printStackTrace();
								}
							}

							// The ID is the current time in milliseconds as a string; the delete
							// dialog finds entries by this value.
							JSONObject jtime = new JSONObject();
							String dt = btnChooseWeekDayName.getTag()
									.toString();
							try {
								jtime.put("ID", String.valueOf(System
										.currentTimeMillis()));
								jtime.put("D", dt);
								jtime.put("FH", fromHrs.getText().toString());
								jtime.put("FM", fromMnts.getText().toString());
								jtime.put("TH", toHrs.getText().toString());
								jtime.put("TM", toMnts.getText().toString());
								datesArr.put(jtime);
								// The array is put back under "I" on the same object that was
								// read, so other stored keys are kept.
								jdate.put("I", datesArr);
							} catch (JSONException e) {
								e.printStackTrace();
							}

							FlashUtils.setPrefString(getApplicationContext(),
									"KEY_DATE_JSON", jdate.toString());

							// The dialog closes only after a successful save; the error branches
							// leave it open.
							dialog.dismiss();
						} else {
							String t = FlashUtils.loadAssetProperty(
									getApplicationContext(), "error", language);
							String c = FlashUtils.loadAssetProperty(
									getApplicationContext(), "close", language);
							String m = FlashUtils
									.loadAssetProperty(
											getApplicationContext(),
											"select_date_name", language);
							FlashUtils.showMessageDialog(ManageTime.this, t, m,
									c);
						}
					}
				}
				// Runs after every save click, including refused ones, so the list always matches
				// what is stored.
				loadTimes();
			}
		});

		dialog.show();
	}
}
