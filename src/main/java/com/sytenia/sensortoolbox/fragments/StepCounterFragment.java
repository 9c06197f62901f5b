/*
 * Shows the step counter value and a details section for the step counter sensor; there is no
 * graph. onActivityCreated looks up the sensor and builds the info and details sections, and the
 * details are filled once when their view is created. onResume registers the listener and onPause
 * unregisters it, with no startUpdates call. Each event replaces the displayed count. A shot
 * stores the displayed name and count text as a one-entry record tagged with TYPE_STEP_COUNTER.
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
import com.sytenia.sensortoolbox.shots.data.ShotRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StepCounterFragment extends BaseSensorFragment implements SensorEventListener {
	/**
	 * Android SensorManager
	 */
	private SensorManager sensorManager;
	/**
	 * The default step counter sensor. createDetailsView reads its properties, so it must be
	 * non-null by the time the details section is built.
	 */
	private Sensor sensor;

	private TextView stepValue;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);

		final LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentLayout = (LinearLayout) getView().findViewById(R.id.main_linear);

		final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 12, 0, 0);

		addInfoSection(params, inflater);
		// No graph here; the details range and resolution are filled in createDetailsView rather
		// than through updateDetails.
		addDetailsSection(params, inflater);
	}

	@Override
	protected View createMainView(LayoutInflater inflater) {
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.step_fragment, null);
		// The only live view this fragment updates; onSensorChanged writes the count here.
		stepValue = (TextView) layout.findViewById(R.id.step_value);
		return layout;
	}

	@Override
	protected View createShotView(ShotRecord shotRecord, LayoutInflater inflater) {
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.step_fragment, null);
		final ImageView nameImage = (ImageView) layout.findViewById(R.id.step_image);
		// The saved-shot layout reuses the step layout with the ico_picture icon.
		nameImage.setImageResource(R.drawable.ico_picture);

		final TextView valueView = (TextView) layout.findViewById(R.id.step_value);

		// Only the first stored value is read. A record with an empty value list makes List.get
		// throw IndexOutOfBoundsException.
		valueView.setText(shotRecord.getValues().get(0));
		return layout;
	}

	@Override
	protected ShotRecord createShot(View shotView, Date date) {
		final List<String> names = new ArrayList<String>();
		// The name and the count are stored exactly as the text on screen when the shot is taken.
		names.add(((TextView) shotView.findViewById(R.id.step_name)).getText().toString());

		final List<String> values = new ArrayList<String>();
		values.add(((TextView) shotView.findViewById(R.id.step_value)).getText().toString());

		final ShotRecord shotRecord = new ShotRecord();
		shotRecord.setSensorId(Sensor.TYPE_STEP_COUNTER);
		shotRecord.setDate(date);
		shotRecord.setNames(names);
		shotRecord.setValues(values);
		return shotRecord;
	}

	@Override
	protected String shotToText(View shotView) {
		// Produces "name count".
		return ((TextView) shotView.findViewById(R.id.step_name)).getText() + " " + ((TextView) shotView.findViewById(R.id.step_value)).getText();
	}

	@Override
	protected View createDetailsView(LayoutInflater inflater) {
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.details_fragment, null);
		SensorViews.fillSensorDetails(sensor, layout);

		TextView maxRangeValueView;
		TextView resolutionValueView;
		maxRangeValueView = (TextView) layout.findViewById(R.id.max_range_value);
		resolutionValueView = (TextView) layout.findViewById(R.id.resolution_value);
		// The raw floats are written with Float.toString, with no scientific formatting or unit,
		// so 1.0f becomes "1.0".
		resolutionValueView.setText(Float.toString(sensor.getResolution()));
		maxRangeValueView.setText(Float.toString(sensor.getMaximumRange()));

		return layout;
	}

	@Override
	protected String shotDetailsToText(View shotDetailsView) {
		return SensorViews.sensorDetailsText(shotDetailsView);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Register for sensor updates.
		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
	}

	@Override
	public void onPause() {
		super.onPause();
		//	unregister sensors
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Read value and set text
		stepValue.setText(Integer.toString((int) event.values[0]));
	}


	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		// nothing
	}
}
