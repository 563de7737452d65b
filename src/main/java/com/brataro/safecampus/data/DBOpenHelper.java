/*
 * Opens the shared notice database and makes sure the current user's message table exists whenever
 * the database is created, opened or upgraded.
 */
package com.brataro.safecampus.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.brataro.safecampus.tool.LocalUserService;

/**
 * The notice database. Each user has a table "message" + user name with the columns id, type,
 * date, status in that order; it is created, when missing, each time the database is opened.
 */
public class DBOpenHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "safecampus.db";

	private static final int DATABASE_VERSION = 1;

	public DBOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createMessageTable(db);
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		createMessageTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		createMessageTable(db);
	}

	private void createMessageTable(SQLiteDatabase db) {
		// The user name is read at each call: for user name abc the table is messageabc, so after
		// a user change the next open creates that user's table. IF NOT EXISTS turns repeated
		// calls into no-ops.
		db.execSQL("CREATE TABLE IF NOT EXISTS message" + LocalUserService.getUname()
				+ " (id TEXT PRIMARY KEY, type TEXT, date TEXT, status INTEGER)");
	}
}
