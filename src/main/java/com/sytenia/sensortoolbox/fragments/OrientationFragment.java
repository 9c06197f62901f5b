/*
 * Shows the device's pitch, roll and azimuth, worked out from the accelerometer and the
 * magnetometer, in the angle unit set in shared preferences. It also shows a compass image that
 * turns with the azimuth. onActivityCreated reads the unit, looks up both sensors and adds the
 * info, compass and graph sections to contentLayout. onResume reads the unit again, registers both
 * sensors, sets the graph bounds and calls startUpdates, and onPause unregisters them. Each sensor
 * event stores the latest reading for its sensor; once both are present, the readings become a
 * rotation matrix whose angles go to the text views, the compass animation and the inherited
 * lastValue fields. currentAngle carries the compass angle from one event to the next.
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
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

public class OrientationFragment extends BaseSensorFragment implements SensorEventListener {
	// record the compass picture angle turned
	private float currentAngle = 0f;

	// device sensor manager
	private SensorManager sensorManager;
	/**
	 * The default magnetic field sensor; its readings are copied into geomagnetic.
	 */
	private Sensor magnetometer;
	private Sensor accelerometer;
	/**
	 * The latest magnetometer reading. It stays null until the first magnetic event, which stops
	 * onSensorChanged from computing angles from only one sensor.
	 */
	private float[] geomagnetic = null;
	/**
	 * The latest accelerometer reading; it stays null until the first accelerometer event.
	 */
	private float[] gravity = null;

	private SharedPreferences prefs;

	private ImageView xyzImage;
	private TextView xValue;
	private TextView yValue;
	private TextView zValue;
	private ImageView compassImage;
	private TextView xLabel;
	private TextView yLabel;
	private TextView zLabel;

	/**
	 * The unit suffix from UnitFormatter.angleUnit for the "angle_unit" preference. It is appended
	 * to each displayed value and shown as the graph's right title.
	 */
	private String angleUnit;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.common_fragment, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		// If the preference was never set, the unit defaults to "angle_degree".
		String unit = prefs.getString("angle_unit", "angle_degree");
		angleUnit = UnitFormatter.angleUnit(unit);

		//get a hook to the sensor service
		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
		magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentLayout = (LinearLayout) getView().findViewById(R.id.main_linear);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 12, 0, 0);

		// The sections are added to contentLayout in this order, so the info section is above the
		// compass and the compass is above the graph. contentLayout must be assigned before this
		// point because addCompassView adds its view to it.
		addInfoSection(params, inflater);
		addCompassView(params, inflater);
		addGraphSection(params, inflater);
	}


	/**
	 * Remaps the device-frame rotation matrix so that the angles follow the screen as it is
	 * currently rotated. For example, at ROTATION_90 the device Y axis becomes the new X and minus
	 * X becomes the new Y. The result is a new nine-element array.
	 */
	private float[] remapForRotation(final float[] rotationMatrix) {
		final float[] rotation = new float[9];
		int axisX;
		int axisY;
		Display display = getActivity().getWindowManager().getDefaultDisplay();
		int rotationCode = display.getRotation();
		switch (rotationCode) {
			case Surface.ROTATION_90:
				axisX = SensorManager.AXIS_Y;
				axisY = SensorManager.AXIS_MINUS_X;
				break;
			case Surface.ROTATION_180:
				axisX = SensorManager.AXIS_MINUS_X;
				axisY = SensorManager.AXIS_MINUS_Y;
				break;
			case Surface.ROTATION_270:
				axisX = SensorManager.AXIS_MINUS_Y;
				axisY = SensorManager.AXIS_X;
				break;
			// ROTATION_0, and any other code, keeps the device axes unchanged.
			default:
				axisX = SensorManager.AXIS_X;
				axisY = SensorManager.AXIS_Y;
				break;
		}
		// remapCoordinateSystem needs separate input and output arrays, which is why the result is
		// written into a fresh array.
		SensorManager.remapCoordinateSystem(rotationMatrix, axisX, axisY, rotation);
		return rotation;
	}

	private void addCompassView(LinearLayout.LayoutParams params, LayoutInflater inflater) {
		// The view is inflated without a parent, so the layout params are set by hand before it is
		// added.
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.compass_fragment, null);
		layout.setLayoutParams(params);
		contentLayout.addView(layout);
		compassImage = (ImageView) layout.findViewById(R.id.compass_image);
	}

	@Override
	protected View createMainView(LayoutInflater inflater) {
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.xyz_fragment, null);
		xyzImage = (ImageView) layout.findViewById(R.id.image);
		xValue = (TextView) layout.findViewById(R.id.x_value);
		yValue = (TextView) layout.findViewById(R.id.y_value);
		zValue = (TextView) layout.findViewById(R.id.z_value);
		xLabel = (TextView) layout.findViewById(R.id.x_name);
		yLabel = (TextView) layout.findViewById(R.id.y_name);
		zLabel = (TextView) layout.findViewById(R.id.z_name);

		xLabel.setText(getString(R.string.pitch) + " :");
		yLabel.setText(getString(R.string.roll) + " :");
		zLabel.setText(getString(R.string.azimuth) + " :");

		xyzImage.setImageResource(R.drawable.ico_orientation);

		return layout;
	}

	@Override
	protected View createShotView(ShotRecord shotRecord, LayoutInflater inflater) {
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.xyz_fragment, null);
		final ImageView xyzImage = (ImageView) layout.findViewById(R.id.image);
		xyzImage.setImageResource(R.drawable.ico_picture);

		final TextView xLabel = (TextView) layout.findViewById(R.id.x_name);
		final TextView yLabel = (TextView) layout.findViewById(R.id.y_name);
		final TextView zLabel = (TextView) layout.findViewById(R.id.z_name);

		final TextView xValue = (TextView) layout.findViewById(R.id.x_value);
		final TextView yValue = (TextView) layout.findViewById(R.id.y_value);
		final TextView zValue = (TextView) layout.findViewById(R.id.z_value);

		// A saved shot is labelled with the *_info strings. Its values are read by position
		// (pitch, roll, azimuth), so a record with fewer than three values makes List.get throw
		// IndexOutOfBoundsException.
		xLabel.setText(getString(R.string.pitch_info));
		yLabel.setText(getString(R.string.roll_info));
		zLabel.setText(getString(R.string.azimuth_info));

		xValue.setText(shotRecord.getValues().get(0));
		yValue.setText(shotRecord.getValues().get(1));
		zValue.setText(shotRecord.getValues().get(2));

		return layout;
	}

	@Override
	protected ShotRecord createShot(View shotView, Date date) {
		return ShotViewUtils.readShot(shotView, 302, date);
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
		// The series order (pitch, roll, azimuth) matches the lastValue1, lastValue2 and
		// lastValue3 assignments at the end of onSensorChanged.
		series.add(new ChartSeries(getString(R.string.pitch), xStyle, new GraphDataPoint[]{}));
		series.add(new ChartSeries(getString(R.string.roll), yStyle, new GraphDataPoint[]{}));
		series.add(new ChartSeries(getString(R.string.azimuth), zStyle, new GraphDataPoint[]{}));

		graphView.getSettings().setGraphHeight(180);

		return series;
	}

	@Override
	protected void updateDetails(Sensor sensor) {
		final TextView graphTitle = (TextView) contentLayout.findViewById(R.id.graph_right_title);
		graphTitle.setText(angleUnit);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads prefs if it has not been assigned yet.
		if (prefs == null) {
			prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		}

		final String unit = prefs.getString("angle_unit", "angle_degree");
		angleUnit = UnitFormatter.angleUnit(unit);

		//register for sensor updates
		sensorManager.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_UI);
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);

		// "angle_degree" gets a graph bound of 180. Any other unit gets 2.
		if ("angle_degree".equals(unit)) {
			setGraphBounds(180d);
		} else {
			setGraphBounds(2d);
		}

		// updateDetails is called again so the graph title shows the unit that was just read.
		updateDetails(null);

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

		// Each event updates only its own sensor's array. The values are cloned because the
		// framework may reuse the event's array.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			gravity = event.values.clone();
		} else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			geomagnetic = event.values.clone();
		}

		// Check null to know when both sensor values have been read at least once
		if (gravity != null && geomagnetic != null) {
			float[] rotationMatrix = new float[9];
			float[] inclinationMatrix = new float[9];
			// getRotationMatrix returns false when it cannot compute a matrix, for example in free
			// fall. In that case nothing is updated, and the views and lastValue fields keep their
			// previous contents.
			boolean success = SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic);
			if (success) {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
				String unit = prefs.getString("angle_unit", "angle_degree");

				float[] orientation = new float[3];
				// The remap must happen before getOrientation, otherwise pitch and roll would be
				// measured against the device's natural axes instead of the current screen
				// rotation.
				rotationMatrix = remapForRotation(rotationMatrix);

				// getOrientation writes azimuth to index 0, pitch to index 1 and roll to index 2,
				// all in radians. This is why the indices below are 1, 2, 0.
				SensorManager.getOrientation(rotationMatrix, orientation);

				float pitch;
				float roll;
				float azimuth;

				pitch = (float) UnitFormatter.convertAngle(unit, orientation[1]);
				roll = (float) UnitFormatter.convertAngle(unit, orientation[2]);
				azimuth = (float) UnitFormatter.convertAngle(unit, orientation[0]);

				// the compass always turns by the azimuth in degrees
				double azimuthDegrees;

				// The compass is rounded to two decimals: 45.678 becomes round(4567.8) = 4568,
				// then 45.68. For any other unit the azimuth is converted to degrees again from
				// the raw radians, so the animation always gets degrees.
				if ("angle_degree".equals(unit)) {
					azimuthDegrees = Math.round(azimuth * 100d) / 100d;
				} else {
					azimuthDegrees = Math.round(UnitFormatter.convertAngle("angle_degree", orientation[0]) * 100d) / 100d;
				}
				xValue.setText(UnitFormatter.formatAngle(unit, pitch) + " " + angleUnit);
				yValue.setText(UnitFormatter.formatAngle(unit, roll) + " " + angleUnit);
				zValue.setText(UnitFormatter.formatAngle(unit, azimuth) + " " + angleUnit);

				// create a rotation animation (reverse turn degree degrees)
				RotateAnimation rotateAnimation = new RotateAnimation(
						currentAngle,
						-(float) azimuthDegrees,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF,
						0.5f);
				// how long the animation will take place
				rotateAnimation.setDuration(210);

				// keep the end state after the animation finishes
				rotateAnimation.setFillAfter(true);

				// Start the animation
				compassImage.startAnimation(rotateAnimation);
				// The negated end angle is stored so the next animation starts where this one
				// stopped. With headings of 30 and then 40, the second animation runs from -30 to
				// -40.
				currentAngle = -(float) azimuthDegrees;

				// These values are in the preference unit and are not rounded; only the compass
				// value is rounded.
				lastValue1 = pitch;
				lastValue2 = roll;
				lastValue3 = azimuth;
			}
		}
	}

	@Override
	public final void onAccuracyChanged(Sensor sensor, int accuracy) {
		// nothing
	}
}
