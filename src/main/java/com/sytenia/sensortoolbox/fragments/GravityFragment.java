/*
 * Reads the gravity sensor and shows its x, y and z values in the acceleration unit chosen in the
 * preferences. onActivityCreated fills the common layout with the info, details and graph
 * sections. onResume refreshes the unit label, sensor details, graph title and graph bound, then
 * registers for events and calls startUpdates; onPause unregisters. Each event writes the three
 * converted values to the text views and to the inherited lastValue1..3 fields, in the same x, y,
 * z order as the series from createSeries.
 */
package com.sytenia.sensortoolbox.fragments;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.content.SharedPreferences;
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

/**
 * Shows the gravity sensor's three axes in the acceleration unit chosen in the preferences.
 */
public class GravityFragment extends BaseSensorFragment implements
		SensorEventListener {

	private SensorManager sensorManager;
	private Sensor gravitySensor;
	private TextView xView;
	private TextView yView;
	private TextView zView;
	private ImageView gravityImage;
	/**
	 * Display label for the current unit, appended to every value and detail text.
	 */
	private String unitLabel;
	private SharedPreferences preferences;
	/**
	 * The stored preference value, "acceleration_ms" by default, passed to every
	 * convertAcceleration call.
	 */
	private String accelerationUnit;

	/**
	 * Accuracy reports are ignored, and final keeps subclasses from handling them.
	 */
	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// The unit preference is reread on every event, so converted values follow a change at
		// once. unitLabel is only refreshed in onActivityCreated and onResume.
		preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
		accelerationUnit = preferences.getString("acceleration_unit",
				"acceleration_ms");

		// event.values holds x, y and z in that order, in m/s², and each is converted to the
		// chosen unit.
		float x = (float)UnitFormatter.convertAcceleration(accelerationUnit,
                event.values[0]);
		float y = (float)UnitFormatter.convertAcceleration(accelerationUnit,
                event.values[1]);
		float z = (float)UnitFormatter.convertAcceleration(accelerationUnit,
                event.values[2]);

        // Two decimals, for example 9.80665 becomes "9.81".
        xView.setText(String.format("%.02f", x) + " " + unitLabel);
        yView.setText(String.format("%.02f", y) + " " + unitLabel);
        zView.setText(String.format("%.02f", z) + " " + unitLabel);

        // Stored after conversion, so these are in the selected unit, not in m/s².
        lastValue1 = x;
        lastValue2 = y;
        lastValue3 = z;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

        // Gives the unit fields a value before any section is built; onResume reads the preference
        // again.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        accelerationUnit = preferences.getString("acceleration_unit",
                "acceleration_ms");
        unitLabel = UnitFormatter.accelerationUnit(accelerationUnit);

		sensorManager = (SensorManager) getActivity().getSystemService(
				Context.SENSOR_SERVICE);

		// Must be set before addDetailsSection, since createDetailsView fills its views from this
		// sensor.
		gravitySensor = sensorManager
				.getDefaultSensor(Sensor.TYPE_GRAVITY);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		// getView() is the common_fragment view that onCreateView returned; contentLayout is the
		// inherited container that updateDetails searches later.
		contentLayout = (LinearLayout) getView().findViewById(R.id.main_linear);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// All three sections share these params: full width, wrapped height and a 12 px (not dp)
		// top margin.
		lparams.setMargins(0, 12, 0, 0);

		addInfoSection(lparams, inflater);
		// The details section has to exist before onResume, because updateDetails finds
		// details_fragment inside contentLayout.
		addDetailsSection(lparams, inflater);
		addGraphSection(lparams, inflater);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		// Inflated with attachToRoot false, so the container attaches it; main_linear inside it is
		// looked up in onActivityCreated.
		View view = inflater
				.inflate(R.layout.common_fragment, container, false);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();

		sensorManager.unregisterListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reuses the field when it is already set; otherwise it loads the default preferences.
		if (preferences == null) {
			preferences = PreferenceManager
					.getDefaultSharedPreferences(getActivity());
		}
		accelerationUnit = preferences.getString("acceleration_unit",
				"acceleration_ms");
		unitLabel = UnitFormatter.accelerationUnit(accelerationUnit);
		// Fills the details in the current unit before listening starts, so the labels match the
		// first readings.
		updateDetails(gravitySensor);
		// Registration here is paired with unregisterListener in onPause, so no events arrive
		// while paused.
		sensorManager.registerListener(this, gravitySensor,
				SensorManager.SENSOR_DELAY_UI);

        startUpdates();
	}

	@Override
	protected View createMainView(LayoutInflater inflater) {
		RelativeLayout layout = (RelativeLayout)inflater.inflate(
				R.layout.xyz_fragment, null);
		// The layout supplies the icon and the three value views, which are kept for
		// onSensorChanged.
		gravityImage = (ImageView) layout.findViewById(R.id.image);
		xView = (TextView) layout.findViewById(R.id.x_value);
		yView = (TextView) layout.findViewById(R.id.y_value);
		zView = (TextView) layout.findViewById(R.id.z_value);
		
		gravityImage.setImageResource(R.drawable.ico_gravity);

		return layout;
	}

    @Override
    protected View createShotView(ShotRecord shot, LayoutInflater inflater) {
        return ShotViewUtils.inflateValuesView(shot, inflater);
    }

    @Override
    protected ShotRecord createShot(View view, Date date) {
        // Passes TYPE_GRAVITY as the sensor type of the shot read from the view, together with its
        // date.
        return ShotViewUtils.readShot(view, Sensor.TYPE_GRAVITY,
                date);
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

		List<ChartSeries> series = new ArrayList<ChartSeries>();

		// The series are in x, y, z order, matching the three values of each event.
		series.add(new ChartSeries("x", xStyle, new GraphDataPoint[0]));
		series.add(new ChartSeries("y", yStyle, new GraphDataPoint[0]));
		series.add(new ChartSeries("z", zStyle, new GraphDataPoint[0]));

		return series;
	}

    @Override
    protected void updateDetails(Sensor sensor) {
        RelativeLayout sensorDetails = (RelativeLayout) contentLayout
                .findViewById(R.id.details_fragment);

        TextView maxRangeTextView = (TextView) sensorDetails
                .findViewById(R.id.max_range_value);

        TextView resolutionTextView = (TextView) sensorDetails
                .findViewById(R.id.resolution_value);

        // Resolution and maximum range come from the sensor in m/s² and are converted to the unit
        // read in onResume.
        resolutionTextView.setText(UnitFormatter.formatScientific(
                UnitFormatter.convertAcceleration(accelerationUnit, sensor.getResolution()))
                + " " + unitLabel);
        maxRangeTextView.setText(UnitFormatter.formatScientific(
                UnitFormatter.convertAcceleration(accelerationUnit, sensor.getMaximumRange()))
                + " " + unitLabel);

        // 9.8 m/s² divided by 0.3048 m/ft is about 32.152231 ft/s². Every unit other than
        // acceleration_fts uses 9.8.
        double gravity = "acceleration_fts".equals(accelerationUnit) ?
                32.15223102 : 9.8;

        ((TextView) contentLayout.findViewById(R.id.graph_right_title))
                .setText(unitLabel);

        // Unlike the details above, the bound passed here is one g in the current unit, not the
        // sensor's maximum range.
        setGraphBounds(gravity);

    }

    @Override
    protected View createDetailsView(LayoutInflater inflater) {
        RelativeLayout sensorDetailsLayout = (RelativeLayout) inflater
                .inflate(R.layout.details_fragment, null);

        // The generic sensor fields come from gravitySensor, not from the unit, so they are not
        // converted.
        SensorViews.fillSensorDetails(gravitySensor, sensorDetailsLayout);
        return sensorDetailsLayout;
    }

    @Override
    protected String shotDetailsToText(View detailsView) {
        return SensorViews.sensorDetailsText(detailsView);
    }
}
