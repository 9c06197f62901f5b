package com.sytenia.sensortoolbox.sensors;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.net.Uri;

import com.sytenia.sensortoolbox.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * util class for multiple purpose
 */
public class SensorUtils {

	/**
	 * choose the proper icon based on sensor type
	 * (300 = battery, 301 = gps, 302 = orientation)
	 * @param sensorType, the type of sensor
	 * @return icon resource id
	 */
	public static int iconForSensorType(int sensorType){
		// Any type not listed falls back to ico_picture; 303 has no branch here, so it gets
		// ico_picture even though createSensorItem gives it ico_wifi.
		return sensorType == Sensor.TYPE_ACCELEROMETER ? R.drawable.ico_accelerometer : sensorType == Sensor.TYPE_MAGNETIC_FIELD ?
				R.drawable.ico_magnet : sensorType == Sensor.TYPE_GYROSCOPE ? R.drawable.ico_gyroscope : sensorType == Sensor.TYPE_LINEAR_ACCELERATION
				? R.drawable.ico_accelerometer : sensorType == Sensor.TYPE_GRAVITY ? R.drawable.ico_gravity : sensorType == Sensor.TYPE_ROTATION_VECTOR ?
				R.drawable.ico_rotation : sensorType == Sensor.TYPE_LIGHT ? R.drawable.ico_light : sensorType == Sensor.TYPE_PRESSURE ?
				R.drawable.ico_pressure :
				sensorType == Sensor.TYPE_AMBIENT_TEMPERATURE ? R.drawable.ico_ambienttemperature : sensorType == Sensor.TYPE_PROXIMITY ?
						R.drawable.ico_rule : sensorType == Sensor.TYPE_RELATIVE_HUMIDITY ? R.drawable.ico_drop :
						sensorType == 301 ? R.drawable.ico_gps_on : sensorType == 302 ?
				R.drawable.ico_orientation : sensorType == 300 ? R.drawable.ico_battery_green :
										sensorType == Sensor.TYPE_STEP_COUNTER ? R.drawable.sensor_stepcounter : R.drawable.ico_picture;
	}

	/**
	 * create an item with info of a given sensor
	 * @param context current activity
	 * @param sensorType, the type of sensor
	 * @return sensor item
	 */
	public static SensorItem createSensorItem(Context context ,int sensorType){
		SensorItem sensorItem = new SensorItem();
		sensorItem.setType(sensorType);
		// Cases match by value only; a type with no case keeps only its type, with icon 0 and a
		// null title.
		switch (sensorType) {
			// Sensor.TYPE_ALL is -1, the same value getShotsBySensor treats as "no sensor filter".
			case Sensor.TYPE_ALL:
				sensorItem.setIconRes(R.drawable.ico_picture);
				sensorItem.setTitle(context.getString(R.string.title_all));
				break;
			case Sensor.TYPE_ACCELEROMETER:
				sensorItem.setIconRes(R.drawable.ico_accelerometer);
				sensorItem.setTitle(context.getString(R.string.title_accelerometer));
				break;
			case Sensor.TYPE_MAGNETIC_FIELD:
				sensorItem.setIconRes(R.drawable.ico_magnet);
				sensorItem.setTitle(context.getString(R.string.title_magnetic));
				break;
			case Sensor.TYPE_LINEAR_ACCELERATION:
				sensorItem.setIconRes(R.drawable.ico_accelerometer);
				sensorItem.setTitle(context.getString(R.string.title_linear_acceleration));
				break;
			case Sensor.TYPE_GRAVITY:
				sensorItem.setIconRes(R.drawable.ico_gravity);
				sensorItem.setTitle(context.getString(R.string.title_gravity));
				break;
			case Sensor.TYPE_ROTATION_VECTOR:
				sensorItem.setIconRes(R.drawable.ico_rotation);
				sensorItem.setTitle(context.getString(R.string.title_rotation_vector));
				break;
			case Sensor.TYPE_LIGHT:
				sensorItem.setIconRes(R.drawable.ico_light);
				sensorItem.setTitle(context.getString(R.string.title_light));
				break;
			case Sensor.TYPE_PRESSURE:
				sensorItem.setIconRes(R.drawable.ico_pressure);
				sensorItem.setTitle(context.getString(R.string.title_pressure));
				break;
			case Sensor.TYPE_AMBIENT_TEMPERATURE:
				sensorItem.setIconRes(R.drawable.ico_ambienttemperature);
				sensorItem.setTitle(context.getString(R.string.title_ambient_temperature));
				break;
			case Sensor.TYPE_PROXIMITY:
				sensorItem.setIconRes(R.drawable.ico_rule);
				sensorItem.setTitle(context.getString(R.string.title_proximity));
				break;
			case Sensor.TYPE_RELATIVE_HUMIDITY:
				sensorItem.setIconRes(R.drawable.ico_drop);
				sensorItem.setTitle(context.getString(R.string.title_relative_humidity));
				break;
			case Sensor.TYPE_STEP_COUNTER:
				sensorItem.setIconRes(R.drawable.sensor_stepcounter);
				sensorItem.setTitle(context.getString(R.string.title_step_counter));
				break;
			case 302:
				sensorItem.setIconRes(R.drawable.ico_orientation);
				sensorItem.setTitle(context.getString(R.string.title_orientation));
				break;
			case 300:
				sensorItem.setIconRes(R.drawable.ico_battery_green);
				sensorItem.setTitle(context.getString(R.string.title_battery));
				break;
			case 303:
				sensorItem.setIconRes(R.drawable.ico_wifi);
				sensorItem.setTitle(context.getString(R.string.title_wifi));
				break;
			case 301:
				sensorItem.setIconRes(R.drawable.ico_gps_on);
				sensorItem.setTitle(context.getString(R.string.title_gps));
				break;
			default:
				break;
		}
		return sensorItem;
	}

	/**
	 * formats a date into string
	 * @param date
	 * @return string date {dd/MM/yy HH:mm:ss}
	 */
	public static String formatDate(Date date){
		// A new SimpleDateFormat is built on each call because instances are not thread-safe. It
		// uses the default locale and time zone, and the year has two digits.
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yy HH:mm:ss");
		return dateFormat.format(date);
	}

	/**
	 * get the sensor type in a linked hash map
	 * @param sensorItemLinkedHashMap list of sensor items
	 * @return list of sensor types
	 */
	public static ArrayList<Integer> getTypeIds(LinkedHashMap<Integer,SensorItem> sensorItemLinkedHashMap){
		// Entries are visited in the map's insertion order. The list holds each item's own type,
		// not the map key, and keeps duplicates if two items share a type. An empty map gives an
		// empty list.
		ArrayList<Integer> sensorTypes = new ArrayList<>();
		for(Map.Entry<Integer,SensorItem> sensorItemEntry : sensorItemLinkedHashMap.entrySet())
			sensorTypes.add(sensorItemEntry.getValue().getType());
		return sensorTypes;
	}

	/**
	 * open the developer's page in the play store (if the play store is not installed, it goes to the web)
	 * @param context current activity
	 */
	public static void openDeveloperStore(Context context){
		String developerAccountName = context.getString(R.string.developer_name);
		String developerAccountWeb = context.getString(R.string.developer_uri);
		String urlToAccount;
		try {
			// This call only checks whether the store package is present; a missing package throws
			// and falls through to the web address.
			context.getPackageManager().getPackageInfo("com.android.vending", 0);
			urlToAccount = "market://search?q=pub:"+developerAccountName;
		} catch(Exception e) {
			// The name is appended directly, so developer_uri must end where the name should
			// start.
			urlToAccount = developerAccountWeb+developerAccountName;
		}
		Intent accounts = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToAccount));
		// NEW_TASK lets this start from a context that is not an Activity, where startActivity
		// would otherwise throw.
		accounts.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		// Throws ActivityNotFoundException if nothing can open the URI; it is not caught here.
		context.startActivity(accounts);
	}

	/**
	 * check if an app is installed on this device package name e.g. android.vending
	 * @param context the current activity
	 * @param packageName the app package name to be checked
	 * @return true if installed, false if not
	 */
	public static boolean isPackageInstalled(Context context, String packageName) {
		boolean found;
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			found = true;
		} catch (PackageManager.NameNotFoundException e) {
			found = false;
		}
		return found;
	}

	/**
	 * share a given string message to other fancy apps
	 * @param context current activity
	 * @param message the string to share
	 */
	public static void shareText(Context context, String message) {
		Intent shareIntent = new Intent();
		shareIntent.setAction(Intent.ACTION_SEND);
		shareIntent.putExtra(Intent.EXTRA_TEXT, message);
		shareIntent.setType("text/plain");
		context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.shareto)));
	}
}
