/*
 * Static helpers that work on sensor detail views by fixed view ids: fillSensorDetails writes a
 * sensor's name, vendor, version and power into a view, and the two text methods read label and
 * value pairs from a view and join them into shareable text. Each method looks up its views in the
 * parent passed in, so that view must contain every id the method uses.
 */
package com.sytenia.sensortoolbox.fragments.common;

import android.hardware.Sensor;
import android.view.View;
import android.widget.TextView;

import com.sytenia.sensortoolbox.R;

/**
 * Helpers that fill in sensor detail views and build their share text.
 */
public class SensorViews {

    /**
     * Builds three lines of the form "label value" for the x, y and z axes, joined by "\n".
     */
    public static String xyzText(View parent) {
        TextView xName = (TextView) parent.findViewById(R.id.x_name);
        TextView xValue = (TextView) parent.findViewById(R.id.x_value);
        TextView yName = (TextView) parent.findViewById(R.id.y_name);
        TextView yValue = (TextView) parent.findViewById(R.id.y_value);
        TextView zName = (TextView) parent.findViewById(R.id.z_name);
        TextView zValue = (TextView) parent.findViewById(R.id.z_value);

        return xName.getText() + " " + xValue.getText() + "\n" +
                yName.getText() + " " + yValue.getText() + "\n" +
                zName.getText() + " " + zValue.getText();
    }

    /**
     * Sets only name, vendor, version and power; the resolution and maximum range views are not
     * written here.
     */
    public static void fillSensorDetails(Sensor sensor, View detailsFragment) {
        TextView vendor = (TextView) detailsFragment.findViewById(R.id.vendor_value);
        TextView version = (TextView) detailsFragment.findViewById(R.id.version_value);
        TextView power = (TextView) detailsFragment.findViewById(R.id.power_value);
        TextView name = (TextView) detailsFragment.findViewById(R.id.name_value);

        name.setText(sensor.getName());
        vendor.setText(sensor.getVendor());
        version.setText(Integer.toString(sensor.getVersion()));
        // Power is appended with an " mA" suffix, so a reading of 0.5 shows as "0.5 mA".
        power.setText(sensor.getPower()+" mA");
    }

    /**
     * Pairs each label view with its value view in a fixed order and joins the six lines with
     * "\n"; the resolution and range values show whatever text those views hold.
     */
    public static String sensorDetailsText(View parent) {
        TextView name = (TextView) parent.findViewById(R.id.name_name);
        TextView vendorName = (TextView) parent.findViewById(R.id.vendor_name);
        TextView versionName = (TextView) parent.findViewById(R.id.version_name);
        TextView powerName = (TextView) parent.findViewById(R.id.power_name);
        TextView resolutionName = (TextView) parent.findViewById(R.id.resolution_name);
        TextView rangeName = (TextView) parent.findViewById(R.id.max_range_name);

        TextView nameValue = (TextView) parent.findViewById(R.id.name_value);
        TextView vendorValue = (TextView) parent.findViewById(R.id.vendor_value);
        TextView versionValue = (TextView) parent.findViewById(R.id.version_value);
        TextView powerValue = (TextView) parent.findViewById(R.id.power_value);
        TextView resolutionValue = (TextView) parent.findViewById(R.id.resolution_value);
        TextView rangeValue = (TextView) parent.findViewById(R.id.max_range_value);

        return name.getText() + " " + nameValue.getText() + "\n" +
                vendorName.getText() + " " + vendorValue.getText() + "\n" +
                versionName.getText() + " " + versionValue.getText() + "\n" +
                powerName.getText() + " " + powerValue.getText() + "\n" +
                resolutionName.getText() + " " + resolutionValue.getText() + "\n" +
                rangeName.getText() + " " + rangeValue.getText();
    }


}
