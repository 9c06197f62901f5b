/*
 * Shows live accelerometer readings on a screen assembled by BaseSensorFragment: an info view with
 * x, y and z values, a sensor details view and a three-series graph. onActivityCreated reads the
 * chosen acceleration unit, looks up the default accelerometer and adds the sections to
 * contentLayout. onResume re-reads the unit, refreshes the details, registers for sensor events
 * and calls startUpdates, and onPause unregisters. Each event converts the three axis values to
 * the chosen unit, shows them with two decimals and leaves them in the inherited lastValue fields.
 */
package com.sytenia.sensortoolbox.fragments;

import android.app.Activity;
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

public class AccelerometerFragment extends BaseSensorFragment implements SensorEventListener  {
    private TextView xValueView;
    private TextView yValueView;
    private TextView zValueView;
    private ImageView iconView;

    /**
     * Holds the stored preference value for the unit, and unitLabel holds the display text
     * UnitFormatter derives from it. Both are reset in onResume, so a unit changed in settings
     * shows up when the screen comes back.
     */
    private String accelerationUnit;
    private String unitLabel;

    private SharedPreferences preferences;

    private SensorManager sensorManager;
    private Sensor sensor;

    @Override
    protected View createMainView(LayoutInflater inflater) {
        RelativeLayout mainView = (RelativeLayout) inflater.inflate(R.layout.xyz_fragment, null);
        iconView = (ImageView) mainView.findViewById(R.id.image);
        xValueView = (TextView) mainView.findViewById(R.id.x_value);
        yValueView = (TextView) mainView.findViewById(R.id.y_value);
        zValueView = (TextView) mainView.findViewById(R.id.z_value);
        iconView.setImageResource(R.drawable.ico_accelerometer);
        return mainView;
    }

    @Override
    protected View createShotView(ShotRecord shot, LayoutInflater inflater) {
        return ShotViewUtils.inflateValuesView(shot, inflater);
    }

    @Override
    protected ShotRecord createShot(View view, Date date) {
        return ShotViewUtils.readShot(view, Sensor.TYPE_ACCELEROMETER, date);
    }

    @Override
    protected String shotToText(View view) {
        return SensorViews.xyzText(view);
    }

    /**
     * Builds three empty series in x, y, z order, each with its own style, so the graph starts
     * with no points.
     */
    @Override
    protected List<ChartSeries> createSeries() {
        SeriesStyle xStyle = new SeriesStyle();
        xStyle.applyFirstStyle();
        SeriesStyle yStyle = new SeriesStyle();
        yStyle.applySecondStyle();
        SeriesStyle zStyle = new SeriesStyle();
        zStyle.applyThirdStyle();

        List<ChartSeries> chartSeries = new ArrayList<>();
        chartSeries.add(new ChartSeries("x", xStyle, new GraphDataPoint[] {}));
        chartSeries.add(new ChartSeries("y", yStyle, new GraphDataPoint[] {}));
        chartSeries.add(new ChartSeries("z", zStyle, new GraphDataPoint[] {}));
        return chartSeries;
    }

    @Override
    protected void updateDetails(Sensor sensor) {
        // Relies on contentLayout already holding the details section, which onActivityCreated
        // adds before onResume first calls this.
        RelativeLayout layout = (RelativeLayout) contentLayout.findViewById(R.id.details_fragment);
        TextView maxRangeView = (TextView) layout.findViewById(R.id.max_range_value);
        TextView resolutionView = (TextView) layout.findViewById(R.id.resolution_value);

        double resolution = sensor.getResolution();
        // The sensor's resolution and maximum range are in m/s², so both go through the same
        // conversion as the live readings before being shown with the unit label.
        resolution = UnitFormatter.convertAcceleration(accelerationUnit, resolution);
        String resolutionValue = UnitFormatter.formatScientific(resolution) + " " + unitLabel;
        resolutionView.setText(resolutionValue);

        double maxRange = sensor.getMaximumRange();
        maxRange = UnitFormatter.convertAcceleration(accelerationUnit, maxRange);
        String maxRangeValue = UnitFormatter.formatScientific(maxRange) + " " + unitLabel;
        maxRangeView.setText(maxRangeValue);
        ((TextView) contentLayout.findViewById(R.id.graph_right_title)).setText(unitLabel);
        // Passes the converted maximum range, not a sensor reading, to setGraphBounds.
        setGraphBounds(maxRange);
    }

    @Override
    protected View createDetailsView(LayoutInflater inflater) {
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.details_fragment, null);
        SensorViews.fillSensorDetails(sensor, layout);
        return layout;
    }

    @Override
    protected String shotDetailsToText(View view) {
        return SensorViews.sensorDetailsText(view);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Nothing to do
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cached so that onResume and onSensorChanged can read the unit again; onResume rebuilds
        // it if it is still null.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        accelerationUnit = preferences.getString("acceleration_unit", "acceleration_ms");
        unitLabel = UnitFormatter.accelerationUnit(accelerationUnit);

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
          Activity.LAYOUT_INFLATER_SERVICE);
        // contentLayout is the inherited container that updateDetails searches, so it is set
        // before the sections are added.
        contentLayout = (LinearLayout) getView().findViewById(R.id.main_linear);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so each section gets a 12-pixel top margin that is not scaled
        // by screen density.
        params.setMargins(0, 12, 0, 0);

        addInfoSection(params, inflater);
        addDetailsSection(params, inflater);
        addGraphSection(params, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.common_fragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with registerListener in onResume, so events arrive only while the fragment is
        // resumed.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
        accelerationUnit = preferences.getString("acceleration_unit", "acceleration_ms");
        unitLabel = UnitFormatter.accelerationUnit(accelerationUnit);
        // The details are refreshed before events start, so the range text, graph title and graph
        // bounds use the current unit.
        updateDetails(sensor);
        // SENSOR_DELAY_UI asks for an event rate suited to updating the screen.
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        startUpdates();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Only the unit key is read again on every event; unitLabel keeps the text set in
        // onResume.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        accelerationUnit = preferences.getString("acceleration_unit", "acceleration_ms");
        float x = (float) UnitFormatter.convertAcceleration(accelerationUnit, event.values[0]);
        float y = (float) UnitFormatter.convertAcceleration(accelerationUnit, event.values[1]);
        float z = (float) UnitFormatter.convertAcceleration(accelerationUnit, event.values[2]);

        // Formats with two decimals in the default locale, so a converted 9.80665 is shown as
        // "9.81" followed by a space and the label.
        xValueView.setText(String.format("%.02f", x) + " " + unitLabel);
        yValueView.setText(String.format("%.02f", y) + " " + unitLabel);
        zValueView.setText(String.format("%.02f", z) + " " + unitLabel);
        // The converted values go into the inherited fields in the same x, y, z order as the
        // series.
        lastValue1 = x;
        lastValue2 = y;
        lastValue3 = z;
    }
}
