/*
 * Stores, lists and deletes sensor shots in the SM_SHOT table of the database that
 * ShotDatabaseHelper creates. open must run before insertShot, getShotsBySensor or deleteShots,
 * because all three use the database field that open sets. ShotConverter turns the date and the
 * name and value lists into text columns on insert and back again in readShot.
 */
package com.sytenia.sensortoolbox.shots.data.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.text.TextUtils;
import android.util.Log;

import com.sytenia.sensortoolbox.shots.data.ShotRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShotDataSource {

	/**
	 * The order matters: readShot reads these columns by index, 0 through 4.
	 */
	private String[] columns = {"SM_SHOT_ID_PK",
			"SM_SENSOR_ID", "SM_SENSOR_DATE",
			"SM_SENSOR_DATA_NAME", "SM_SENSOR_DATA_VALUE"};
	private ShotDatabaseHelper dbHelper;
	private SQLiteDatabase database;

	public ShotDataSource(Context context){
		dbHelper = new ShotDatabaseHelper(context);
	}

	/**
	 * Reads the cursor's current row by column position, so it must follow the order of columns;
	 * the id is read as an int.
	 */
	private ShotRecord readShot(Cursor cursor){
		ShotRecord shot = new ShotRecord();
		shot.setId(cursor.getInt(0));
		shot.setSensorId(cursor.getInt(1));
		shot.setDate(ShotConverter.parseDate(cursor.getString(2)));
		shot.setNames(ShotConverter.parseList(cursor.getString(3)));
		shot.setValues(ShotConverter.parseList(cursor.getString(4)));
		return shot;
	}

	/**
	 * The row id is left to AUTOINCREMENT; returns the new id, or -1 if the insert fails or a
	 * constraint exception is caught.
	 */
	public long insertShot(ShotRecord shot){
		ContentValues contentValues = new ContentValues();
		contentValues.put("SM_SENSOR_ID", shot.getSensorId());
		contentValues.put("SM_SENSOR_DATE", ShotConverter.formatDate(shot.getDate()));
		contentValues.put("SM_SENSOR_DATA_NAME", ShotConverter.joinList(shot.getNames()));
		contentValues.put("SM_SENSOR_DATA_VALUE", ShotConverter.joinList(shot.getValues()));
		long insertId = -1;
		try{
			insertId =  database.insert("SM_SHOT", null,
					contentValues);
		}catch(SQLiteConstraintException e){
			Log.e(ShotDataSource.class.getSimpleName(),"cannot insert shot in DB");
		}
		return insertId;
	}

	/**
	 * Sorted descending as text on the stored date string, so the order follows that string's
	 * format.
	 */
	public List<ShotRecord> getShotsBySensor(int sensorId){
		List<ShotRecord> shotRecords = new ArrayList<>();

		String selection = null;
		String[] selectionArgs = null;
		// Sensor.TYPE_ALL disables the filter and returns shots from every sensor.
		if(sensorId != Sensor.TYPE_ALL) {
			// SENSOR_ID WHERE CLAUSE
			selection = "SM_SENSOR_ID = ?";
			selectionArgs = new String[]{String.valueOf(sensorId)};
		}
		// descending order by DATE
		String sortOrder  = "SM_SENSOR_DATE DESC";

		Cursor cursor = database.query("SM_SHOT", columns,
				selection, selectionArgs, null,
				null, sortOrder);
		// On an empty result moveToFirst finds no row and isAfterLast is true, so an empty list is
		// returned.
		cursor.moveToFirst();
		while (!cursor.isAfterLast()){
			// read item one by one and convert to shot record
			shotRecords.add(readShot(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		return shotRecords;
	}

	/**
	 * getWritableDatabase runs ShotDatabaseHelper.onCreate the first time, creating SM_SHOT.
	 */
	public void open() {
		database = dbHelper.getWritableDatabase();
	}

	/**
	 * For ids [4, 9] the clause becomes "SM_SHOT_ID_PK IN (?, ?)" with arguments {"4", "9"}.
	 */
	public void deleteShots(ArrayList<Long> itemsIds) {
		// one placeholder per id, each id bound as its own argument
		String placeholders = TextUtils.join(", ", Collections.nCopies(itemsIds.size(), "?"));
		String[] idArgs = new String[itemsIds.size()];
		for (int i = 0; i < idArgs.length; i++)
			idArgs[i] = String.valueOf(itemsIds.get(i));
		try {
			database.delete("SM_SHOT", "SM_SHOT_ID_PK IN (" + placeholders + ")",
					idArgs);
		}catch(SQLiteConstraintException e){
			Log.e(ShotDataSource.class.getSimpleName(),"delete error");
		}
	}

	/**
	 * Closes the database opened by open; open must run again before any other call.
	 */
	public void close() {
		dbHelper.close();
	}
}
