package com.dorsavik.android.allfinder.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens one database file, version 1, and runs the given CREATE statement when the file is new.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION = 1;
	private final String mCreateStatement;

	public DBHelper(final Context context, final String databaseName, final String createStatement) {
		super(context, databaseName, null, DATABASE_VERSION);
		mCreateStatement = createStatement;
	}

	@Override
	public void onCreate(final SQLiteDatabase db) {
		db.execSQL(mCreateStatement);
	}

	@Override
	public void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {
	}
}
