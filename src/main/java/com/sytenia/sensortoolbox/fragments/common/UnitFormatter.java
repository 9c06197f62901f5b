package com.sytenia.sensortoolbox.fragments.common;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * Static unit helpers that read the default SharedPreferences on each call.
 */
public class UnitFormatter {
    /**
     * Shared by every formatLocation call and replaced each time.
     */
    private static CoordinateDms dms;

    /**
     * Converts distance based on preference
     *
     * @param context context for get preference
     * @param value   value to convert
     * @param cm      if need cm/in
     * @return converted value in m/ft
     */
    public static double convertDistance(Context context, double value, boolean cm) {
        double result = 0;
        // Metres is the default; an unrecognised preference value returns 0. With cm true, 100 cm
        // becomes 39.37 in; otherwise 10 m becomes 32.81 ft.
        String userPreference = PreferenceManager.getDefaultSharedPreferences(context).getString("distance_unit", "distance_m");

        if (userPreference.equals("distance_m")) {
            result = value;
        } else if (userPreference.equals("distance_ft")) {
            if (cm) {
                result = value * 0.393700787;
            } else {
                result = value * 3.2808399;
            }
        }
        return result;
    }

    /**
     * Converts temperature based on preference
     *
     * @param context context for get preference
     * @param value   value to convert
     * @return converted value in C/F/K
     */
    public static double convertTemperature(Context context, double value) {
        double result = value;
        String userPreference = PreferenceManager.getDefaultSharedPreferences(context).getString("temperature_unit", "temp_celsius");

        if (userPreference.equals("temp_fahrenheit")) {
            // 25 °C gives 77 °F; the Kelvin offset is 273, not 273.15, so 25 gives 298.
            result = (9.0f * value) / 5.0 + 32;
        } else if (userPreference.equals("temp_kelvin")) {
            result = value + 273.0f;
        }
        return result;
    }

    /**
     * Converts angle based on preference
     *
     * @param preference which unit to use
     * @param value      value to convert
     * @return converted value in rad/deg
     */
    public static double convertAngle(String preference, double value) {
        double result = value;
        // Input is radians; any preference other than "angle_degree" returns it unchanged.
        if (preference.equals("angle_degree"))
            result = Math.toDegrees(value);
        return result;
    }


    /**
     * Converts accelerationUnit according to preference
     *
     * @param preference which unit to use
     * @param value      value to convert
     * @return converted value in m/s/ft/s
     */
    public static double convertAcceleration(String preference, double value) {
        double result = value;
        // Converts m/s² to ft/s², e.g. 9.81 gives 32.19; any other preference is unchanged.
        if (preference.equals("acceleration_fts"))
            result = 3.2808399 * value;
        return result;
    }


    /**
     * Format value in scientific style (1.234e+2) or with ten decimal places (0.0000120000)
     */
    public static String formatScientific(double value) {
        // Zero and values from 1e-11 up get ten decimals (0.000012 gives "0.0000120000");
        // negatives and smaller positives use exponent form (5e-12 gives "5.000e-12"). The default
        // locale sets the decimal separator.
        return ((value >= 1e-11) || (value == 0)) ? String.format("%.10f", value) : String.format("%6.3e", value);
    }

    /**
     * @param context context of activity
     * @return unit of temperature
     */
    public static String temperatureUnit(Context context) {
        String result = "";
        String unit = PreferenceManager.getDefaultSharedPreferences(context).getString("temperature_unit", "temp_celsius");
        if (unit.equals("temp_celsius")) {
            // An unrecognised preference value gives an empty unit.
            result = "\u00b0C";
        } else if (unit.equals("temp_fahrenheit")) {
            result = "\u00b0F";
        } else if (unit.equals("temp_kelvin")) {
            result = "K";
        }
        return result;
    }

    /**
     * @param context     context of activity
     * @param coordinates coordinates
     * @return string according to preference
     */
    public static String formatLocation(Context context, double coordinates) {
        String result = "";
        String unit = PreferenceManager.getDefaultSharedPreferences(context).getString("location_unit", "location_degree");
        if (unit.equals("location_degree")) {
            // The default locale applies here, but the DMS branch fixes Locale.ENGLISH. DMS puts a
            // space after the sign even when it is empty: -1.2578125 gives "- 1° 15' 28''". An
            // unrecognised unit gives "".
            result = String.format("%.06f", coordinates) + "\u00b0";
        } else if (unit.equals("location_dms")) {
            dms = new CoordinateDms(coordinates);
            result = dms.getSign() + " " + String.format(Locale.ENGLISH, "%.0f", dms.getDegrees()) + "\u00b0 " + String.format(Locale.ENGLISH, "%.0f", dms.getMinutes()) + "' " + String.format(Locale.ENGLISH, "%.0f", dms.getSeconds()) + "''";
        }
        return result;
    }

    /**
     * @param context context of activity
     * @param cm      if need for cm/in
     * @return unit of distance
     */
    public static String distanceUnit(Context context, boolean cm) {
        String result = "";
        String unit = PreferenceManager.getDefaultSharedPreferences(context).getString("distance_unit", "distance_m");
        if (unit.equals("distance_m")) {
            if (cm) {
                result = "cm";
            } else {
                result = "m";
            }
        } else if (unit.equals("distance_ft")) {
            if (cm) {
                result = "in";
            } else {
                result = "ft";
            }
        }
        return result;
    }

    /**
     * @param unit which unit to use
     * @return measure units for acceleration
     */
    public static String accelerationUnit(String unit) {
        String result = "";
        if (unit.equals("acceleration_ms")) {
            // Char 178 is the superscript two, so this reads "m/s²".
            result = "m/s" + (char) 178;
        } else if (unit.equals("acceleration_fts")) {
            result = "ft/s" + (char) 178;
        }

        return result;
    }

    public static String angleUnit(String unit) {
        String result = "";
        if (unit.equals("angle_degree")) {
            result = "°";
        } else if (unit.equals("angle_rad")) {
            result = "rad";
        }
        return result;
    }

    public static String formatAngle(String prefValue, double value) {
        // Radians get three decimals; any other preference gets one.
        return prefValue.equals("angle_rad") ? String.format("%.03f", value) : String.format("%.01f", value);
    }
}
