/*
 * Creates and opens the app's SQLite database, which holds a single key-value table, TBL_MAIN, in
 * which each row can keep a text, an integer and a real value under one key.
 */
package com.melraria.ringingflashlight.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "RingingFlashlight.db";
	private static final int DATABASE_VERSION = 1;

	public DatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// DATA_KEY has no unique constraint, so the schema allows more than one row with the same
		// key.
		db.execSQL("CREATE TABLE if not exists TBL_MAIN (ID integer primary key autoincrement,"
				+ "DATA_KEY TEXT NULL, DATA_STR TEXT NULL, DATA_INT INTEGER NULL, DATA_FLOAT REAL NULL) ");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// An upgrade drops the table and rebuilds it empty, so all stored settings are lost.
		db.execSQL("DROP TABLE IF EXISTS " + "TBL_MAIN");
		onCreate(db);
	}
}
