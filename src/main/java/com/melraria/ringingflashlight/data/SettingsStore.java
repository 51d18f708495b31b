/*
 * Reads and writes settings in TBL_MAIN by key, opening a new DatabaseHelper for each call and
 * closing it before returning. Text values live in DATA_STR and integers in DATA_INT of one shared
 * row per key, so putString and putInt on the same key update different columns of that row. Each
 * put first calls exists to choose between an insert and an update.
 */
package com.melraria.ringingflashlight.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class SettingsStore {
	private Context context;

	public SettingsStore(Context context) {
		this.context = context;
	}

	/**
	 * Returns the default when no row matches, and the last row's value when several rows share
	 * the key.
	 */
	public String getString(String key, String defaultValue) {
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		String sql = "select DATA_STR from TBL_MAIN where DATA_KEY = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(key) });
		while (c.moveToNext()) {
			defaultValue = c.getString(0);
		}
		c.close();
		helper.close();
		return defaultValue;
	}

	public boolean putString(String key, String value) {
		boolean status = true;
		// exists runs outside the try, so its exceptions reach the caller rather than turning into
		// a false return.
		if (!exists(key)) {
			try {
				DatabaseHelper helper = new DatabaseHelper(context);
				SQLiteDatabase db = helper.getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put("DATA_KEY", key);
				// ContentValues stores a null value as SQL NULL here, while the update path turns
				// a null value into the text "null" through String.valueOf.
				values.put("DATA_STR", value);
				values.put("DATA_INT", 0);
				values.put("DATA_FLOAT", 0);

				db.insert("TBL_MAIN", null, values);
				helper.close();
			} catch (Exception e) {
				status = false;
			}
		} else {
			try {
				DatabaseHelper helper = new DatabaseHelper(context);
				SQLiteDatabase db = helper.getWritableDatabase();

				String sql = "update TBL_MAIN set DATA_STR = ? where DATA_KEY = ?";
				// Only DATA_STR changes here, so an integer already saved under this key is kept.
				db.execSQL(sql, new Object[] { String.valueOf(value), String.valueOf(key) });

				db.close();
				helper.close();
			} catch (Exception e) {
				status = false;
			}
		}
		// The result is false only when the insert or update threw; a failed insert that does not
		// throw still yields true.
		return status;
	}

	public int getInt(String key, int defaultValue) {
		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		// Reads the integer column, so a key that was only ever written through putString returns
		// the 0 that putString inserted rather than the default.
		String sql = "select DATA_INT from TBL_MAIN where DATA_KEY = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(key) });
		while (c.moveToNext()) {
			defaultValue = c.getInt(0);
		}
		c.close();
		helper.close();
		return defaultValue;
	}

	public boolean putInt(String key, int value) {
		boolean status = true;
		if (!exists(key)) {
			try {
				DatabaseHelper helper = new DatabaseHelper(context);
				SQLiteDatabase db = helper.getWritableDatabase();

				ContentValues values = new ContentValues();
				values.put("DATA_KEY", key);
				// The empty string in DATA_STR means that getString on this key then returns ""
				// rather than its default.
				values.put("DATA_STR", "");
				values.put("DATA_INT", value);
				values.put("DATA_FLOAT", 0);

				db.insert("TBL_MAIN", null, values);
				helper.close();
			} catch (Exception e) {
				status = false;
			}
		} else {
			try {
				DatabaseHelper helper = new DatabaseHelper(context);
				SQLiteDatabase db = helper.getWritableDatabase();

				String sql = "update TBL_MAIN set DATA_INT = " + value + " where DATA_KEY = ?";
				db.execSQL(sql, new Object[] { String.valueOf(key) });
				db.close();
				helper.close();
			} catch (Exception e) {
				status = false;
			}
		}
		return status;
	}

	public boolean exists(String key) {
		boolean status = false;

		DatabaseHelper helper = new DatabaseHelper(context);
		SQLiteDatabase db = helper.getWritableDatabase();

		// count(*) always gives exactly one row, so total ends up as the number of matching rows,
		// and any count above zero means the key exists.
		String sql = "select count(*) from TBL_MAIN where DATA_KEY = ?";
		Cursor c = db.rawQuery(sql, new String[] { String.valueOf(key) });
		int total = 0;
		while (c.moveToNext()) {
			total = c.getInt(0);
		}
		c.close();
		helper.close();

		if (total != 0)
			status = true;
		return status;
	}
}
