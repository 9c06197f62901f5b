/*
 * Turns a shot's date into fixed-format UTC text, and its string lists into JSON array text, for
 * storing in SM_SHOT. Each parse method reverses only its own format method, and on bad input it
 * returns a fallback instead of throwing.
 */
package com.sytenia.sensortoolbox.shots.data.db;

import org.json.JSONArray;
import org.json.JSONException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Converts a shot's date and its name and value lists to and from the text kept in SM_SHOT.
 */
public class ShotConverter {

	/**
	 * Fixed-width fields, largest first, in UTC, so the text sorts as time does (getShotsBySensor
	 * orders by it).
	 */
	private static SimpleDateFormat dateFormat() {
		// A new format is built on every call because SimpleDateFormat holds parse state and
		// cannot be shared across threads. Locale.US keeps the digits in ASCII whatever the device
		// locale is.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format;
	}

	public static String formatDate(Date date) {
		return dateFormat().format(date);
	}

	/**
	 * Returns null for text that formatDate did not write.
	 */
	public static Date parseDate(String text) {
		try {
			return dateFormat().parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/**
	 * A JSON array of strings, so any text an entry holds (commas, quotes, signs) comes back whole.
	 */
	public static String joinList(List<String> list) {
		return new JSONArray(list).toString();
	}

	/**
	 * Returns an empty list for text that joinList did not write.
	 */
	public static List<String> parseList(String text) {
		List<String> list = new ArrayList<>();
		try {
			JSONArray array = new JSONArray(text);
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			// Entries read before the failure are dropped, so the caller gets either the whole
			// list or nothing.
			list.clear();
		}
		return list;
	}
}
