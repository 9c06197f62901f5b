/*
 * Shows the proximity sensor reading, converted to the distance unit given by UnitFormatter, with
 * a details section listing the sensor's resolution and maximum range in the same unit.
 * onActivityCreated reads the unit, looks up the sensor, builds the info and details sections and
 * fills the details. onResume reads the unit again, refreshes the details and registers the
 * listener, and onPause unregisters it. Each event writes one formatted value. A shot stores the
 * displayed name and value text as a one-entry record tagged with TYPE_PROXIMITY.
 */
package com.sytenia.sensortoolbox.fragments;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytenia.sensortoolbox.R;
import com.sytenia.sensortoolbox.fragments.common.SensorViews;
import com.sytenia.sensortoolbox.fragments.common.UnitFormatter;
import com.sytenia.sensortoolbox.shots.data.ShotRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ProximityFragment extends BaseSensorFragment implements SensorEventListener {
	/**
	 * Android SensorManager
	 */
	private SensorManager sensorManager;
	/**
	 * The default proximity sensor. It is used both for registration and for the details views.
	 */
	private Sensor proximitySensor;

	private TextView valueView;
	/**
	 * The distance unit suffix. It is read again on each resume so that the details and the
	 * readings follow the current setting.
	 */
	private String unit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The same true flag is passed to convertDistance elsewhere, which keeps the unit suffix
		// and the converted numbers consistent.
		unit = UnitFormatter.distanceUnit(getActivity(), true);

		//get a hook to the sensor service
		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		// Must be non-null, because updateDetails and createDetailsView read its properties.
		proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);

		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentLayout = (LinearLayout) getView().findViewById(R.id.main_linear);

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 12, 0, 0);

		addInfoSection(params, inflater);
		addDetailsSection(params, inflater);
		// This must run after addDetailsSection, because updateDetails looks up details_fragment
		// inside contentLayout.
		updateDetails(proximitySensor);
	}

	@Override
	protected View createMainView(LayoutInflater inflater) {
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.proximity_fragment, null);
		valueView = (TextView) layout.findViewById(R.id.proximity_value);
		return layout;
	}

	@Override
	protected View createShotView(ShotRecord shotRecord, LayoutInflater inflater) {
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.proximity_fragment, null);
		final ImageView nameImage = (ImageView) layout.findViewById(R.id.proximity_image);
		// The saved-shot layout reuses the live layout but swaps in the ico_picture icon.
		nameImage.setImageResource(R.drawable.ico_picture);

		final TextView valueView = (TextView) layout.findViewById(R.id.proximity_value);

		// Only the first stored value is used. It already includes its unit suffix, because
		// createShot stored the displayed text.
		valueView.setText(shotRecord.getValues().get(0));
		return layout;
	}

	@Override
	protected ShotRecord createShot(View shotView, Date date) {
		final List<String> names = new ArrayList<String>();
		// The name and the value are stored as the exact text on screen, so the record keeps the
		// formatting and the unit as they were when the shot was taken.
		names.add(((TextView) shotView.findViewById(R.id.proximity_name)).getText().toString());

		final List<String> values = new ArrayList<String>();
		values.add(((TextView) shotView.findViewById(R.id.proximity_value)).getText().toString());

		final ShotRecord shotRecord = new ShotRecord();
		shotRecord.setSensorId(Sensor.TYPE_PROXIMITY);
		shotRecord.setDate(date);
		shotRecord.setNames(names);
		shotRecord.setValues(values);
		return shotRecord;
	}

	@Override
	protected String shotToText(View shotView) {
		// Produces "name value", for example the name label followed by "5.0" and the unit.
		return ((TextView) shotView.findViewById(R.id.proximity_name)).getText() + " " + ((TextView) shotView.findViewById(R.id.proximity_value)).getText();
	}

	@Override
	protected void updateDetails(Sensor sensor) {
		final RelativeLayout detailsLayout = (RelativeLayout) contentLayout.findViewById(R.id.details_fragment);
		TextView maxRangeValueView;
		TextView resolutionValueView;

		maxRangeValueView = (TextView) detailsLayout.findViewById(R.id.max_range_value);
		resolutionValueView = (TextView) detailsLayout.findViewById(R.id.resolution_value);
		// Both numbers go through convertDistance with the same flag as the live value, then
		// formatScientific, then the unit suffix.
		resolutionValueView.setText(
				UnitFormatter.formatScientific(UnitFormatter.convertDistance(getActivity(), sensor.getResolution(), true)) + " " + unit);
		maxRangeValueView.setText(
				UnitFormatter.formatScientific(UnitFormatter.convertDistance(getActivity(), sensor.getMaximumRange(), true)) + " " + unit);
	}

	@Override
	protected View createDetailsView(LayoutInflater inflater) {
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.details_fragment, null);
		SensorViews.fillSensorDetails(proximitySensor, layout);
		return layout;
	}

	@Override
	protected String shotDetailsToText(View shotDetailsView) {
		return SensorViews.sensorDetailsText(shotDetailsView);
	}

	@Override
	public void onResume() {
		super.onResume();
		unit = UnitFormatter.distanceUnit(getActivity(), true);
		// The details are refreshed right after the unit is read again, so the resolution and
		// range show the new unit before any reading arrives.
		updateDetails(proximitySensor);
		// No startUpdates call is made here, and no graph section is added for this sensor.
		sensorManager.registerListener(this, proximitySensor, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onPause() {
		super.onPause();
		//	unregister sensors
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// values[0] is the measured distance. It is shown with one decimal in the default locale,
		// so 4.96 becomes "5.0" followed by the unit.
		final float value = (float) UnitFormatter.convertDistance(getActivity(), event.values[0], true);
		valueView.setText(String.format("%.01f", value) + " " + unit);
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		// nothing
	}
}
