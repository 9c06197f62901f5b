/*
 * Creates and versions the SQLite file shotsDB, which holds the single SM_SHOT table that
 * ShotDataSource uses.
 */
package com.sytenia.sensortoolbox.shots.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * sqlite database wrapper
 */
public class ShotDatabaseHelper extends SQLiteOpenHelper {

	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "shotsDB";

	public ShotDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The id is filled by AUTOINCREMENT; the date and both lists are stored as TEXT.
		db.execSQL("CREATE TABLE SM_SHOT(SM_SHOT_ID_PK INTEGER" +
				" PRIMARY KEY AUTOINCREMENT, SM_SENSOR_ID INTEGER," +
				" SM_SENSOR_DATE TEXT," +
				" SM_SENSOR_DATA_NAME TEXT," +
				" SM_SENSOR_DATA_VALUE TEXT)");
	}

	/**
	 * Runs when DB_VERSION exceeds the stored version; every saved shot is dropped before the
	 * table is recreated.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS SM_SHOT");
		onCreate(db);
	}
}
