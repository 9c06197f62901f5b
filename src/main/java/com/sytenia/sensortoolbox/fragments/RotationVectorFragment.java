/*
 * Shows the first three components of the rotation vector sensor as plain numbers, with a details
 * section and a three-series graph. onActivityCreated looks up the sensor and builds the info,
 * details and graph sections. updateDetails fills the resolution and range and sets the graph
 * bounds; it runs at creation and again on every resume. onResume registers the listener and calls
 * startUpdates, and onPause unregisters it. Each event writes the components to the text views and
 * to the inherited lastValue fields that the graph series x, y and z correspond to.
 */
package com.sytenia.sensortoolbox.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.a.chart.ChartSeries;
import com.a.chart.ChartSeries.SeriesStyle;
import com.graph.chart.data.GraphDataPoint;
import com.sytenia.sensortoolbox.R;
import com.sytenia.sensortoolbox.fragments.common.SensorViews;
import com.sytenia.sensortoolbox.fragments.common.UnitFormatter;
import com.sytenia.sensortoolbox.shots.data.ShotRecord;
import com.sytenia.sensortoolbox.shots.view.utils.ShotViewUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RotationVectorFragment extends BaseSensorFragment implements SensorEventListener {

	private SensorManager sensorManager;
	/**
	 * Must be non-null, because updateDetails and createDetailsView read its properties.
	 */
	private Sensor sensor;

	private SharedPreferences prefs;

	private TextView xValue;
	private TextView yValue;
	private TextView zValue;
	private ImageView image;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		//get a hook to the sensor service
		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentLayout = (LinearLayout) getView().findViewById(R.id.main_linear);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 12, 0, 0);

		addInfoSection(params, inflater);
		addDetailsSection(params, inflater);
		addGraphSection(params, inflater);
		// This must come after addDetailsSection, because updateDetails finds details_fragment
		// inside contentLayout.
		updateDetails(sensor);
	}

	@Override
	protected View createMainView(LayoutInflater inflater) {
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.xyz_fragment, null);
		image = (ImageView) layout.findViewById(R.id.image);
		xValue = (TextView) layout.findViewById(R.id.x_value);
		yValue = (TextView) layout.findViewById(R.id.y_value);
		zValue = (TextView) layout.findViewById(R.id.z_value);

		image.setImageResource(R.drawable.ico_rotation);

		return layout;
	}

	@Override
	protected View createShotView(ShotRecord shotRecord, LayoutInflater inflater) {
		// Saved shots use the generic values view from ShotViewUtils instead of this fragment's
		// own layout.
		return ShotViewUtils.inflateValuesView(shotRecord, inflater);
	}

	@Override
	protected ShotRecord createShot(View shotView, Date date) {
		return ShotViewUtils.readShot(shotView, Sensor.TYPE_ROTATION_VECTOR, date);
	}

	@Override
	protected String shotToText(View shotView) {
		return SensorViews.xyzText(shotView);
	}

	@Override
	protected List<ChartSeries> createSeries() {
		SeriesStyle xStyle = new SeriesStyle();
		xStyle.applyFirstStyle();

		SeriesStyle yStyle = new SeriesStyle();
		yStyle.applySecondStyle();

		SeriesStyle zStyle = new SeriesStyle();
		zStyle.applyThirdStyle();

		final List<ChartSeries> series = new ArrayList<ChartSeries>();
		// The series x, y and z line up with lastValue1, lastValue2 and lastValue3, which are set
		// from values[0], values[1] and values[2].
		series.add(new ChartSeries("x", xStyle, new GraphDataPoint[]{}));
		series.add(new ChartSeries("y", yStyle, new GraphDataPoint[]{}));
		series.add(new ChartSeries("z", zStyle, new GraphDataPoint[]{}));

		return series;
	}

	@Override
	protected void updateDetails(Sensor sensor) {
		final RelativeLayout detailsLayout = (RelativeLayout) contentLayout.findViewById(R.id.details_fragment);
		final TextView maxRangeValueView = (TextView) detailsLayout.findViewById(R.id.max_range_value);
		final TextView resolutionValueView = (TextView) detailsLayout.findViewById(R.id.resolution_value);
		// These values have no unit suffix, unlike the distance values in the proximity screen.
		resolutionValueView.setText(UnitFormatter.formatScientific(sensor.getResolution()));
		maxRangeValueView.setText(UnitFormatter.formatScientific(sensor.getMaximumRange()));
		// The rotation vector's x, y and z are an axis component times sin(θ/2), so a bound of 1
		// covers their full range. Because updateDetails runs on every resume, the bound is
		// applied again each time.
		setGraphBounds(1d);
	}

	@Override
	protected View createDetailsView(LayoutInflater inflater) {
		RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.details_fragment, null);
		SensorViews.fillSensorDetails(sensor, layout);
		return layout;
	}

	@Override
	protected String shotDetailsToText(View shotDetailsView) {
		return SensorViews.sensorDetailsText(shotDetailsView);
	}

	@Override
	public void onResume() {
		super.onResume();

		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		}

		// Also re-applies the graph bound of 1, because updateDetails sets it.
		updateDetails(sensor);

		sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		startUpdates();
	}

	@Override
	public void onPause() {
		super.onPause();
		//	unregister sensors
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

		final float value1;
		final float value2;
		final float value3;

		// Only the first three elements are read; any further elements the sensor reports are
		// ignored.
		value1 = event.values[0];
		value2 = event.values[1];
		value3 = event.values[2];

		// Each value is shown with three decimals in the default locale, so 0.12345 becomes
		// "0.123".
		xValue.setText(String.format("%.3f", value1));
		yValue.setText(String.format("%.3f", value2));
		zValue.setText(String.format("%.3f", value3));

		lastValue1 = value1;
		lastValue2 = value2;
		lastValue3 = value3;
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		// nothing
	}
}
