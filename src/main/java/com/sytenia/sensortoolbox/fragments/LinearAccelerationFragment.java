/*
 * Shows the linear-acceleration sensor's x, y and z readings in the unit chosen by the
 * acceleration_unit preference, with a details section and a three-series graph. onActivityCreated
 * finds the container and adds the info, details and graph sections. onResume rereads the unit and
 * refreshes the details, graph title and graph bound, then registers for events at UI rate and
 * starts updates; onPause unregisters. Each event converts the three values, shows them with the
 * unit label and stores them in the inherited lastValue1..3 fields.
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

/**
 * Shows linear acceleration on three axes, converted to the unit chosen in the "acceleration_unit"
 * preference.
 */
public class LinearAccelerationFragment extends BaseSensorFragment implements SensorEventListener {

    /**
     * Set once in onActivityCreated; onResume hands it to updateDetails, whose parameter of the
     * same name shadows it.
     */
    private Sensor sensor;
    private SensorManager sensorManager;
    private SharedPreferences preferences;
    private String unit;
    private String unitPreference;
    private TextView xValueView;
    private TextView yValueView;
    private TextView zValueView;
    private ImageView imageView;

    /**
     * Accuracy reports are ignored, and final keeps subclasses from handling them.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to "acceleration_ms" when the preference is unset. unit is the label derived
        // from it and must stay in step with unitPreference.
        unitPreference = preferences.getString("acceleration_unit",
                "acceleration_ms");
        unit = UnitFormatter.accelerationUnit(unitPreference);

        // Get an instance of the SensorManager
        sensorManager = (SensorManager) getActivity().getSystemService(
                Context.SENSOR_SERVICE);

        // TYPE_LINEAR_ACCELERATION reports acceleration with gravity removed, in m/s² before
        // conversion.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Must be set before updateDetails runs, since that method searches this layout for the
        // details and graph title views.
        contentLayout = (LinearLayout) getView().findViewById(
                R.id.main_linear);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels, so each section gets a 12 px gap above it.
        params.setMargins(0, 12, 0, 0);

        // Added only after sensor and contentLayout are set, since building the details and later
        // updateDetails read them.
        addInfoSection(params, inflater);
        addDetailsSection(params, inflater);
        addGraphSection(params, inflater);
    }

    @Override
    protected View createMainView(LayoutInflater inflater) {
        RelativeLayout mainLayout = (RelativeLayout) inflater
                .inflate(R.layout.xyz_fragment, null);

        // Kept so that onSensorChanged can write each converted reading into these three views.
        imageView = (ImageView) mainLayout.findViewById(R.id.image);
        xValueView = (TextView) mainLayout.findViewById(R.id.x_value);
        yValueView = (TextView) mainLayout.findViewById(R.id.y_value);
        zValueView = (TextView) mainLayout.findViewById(R.id.z_value);

        // The icon shown above the three values.
        imageView.setImageResource(R.drawable.ico_accelerometer);
        return mainLayout;
    }

    @Override
    protected View createShotView(ShotRecord shot, LayoutInflater inflater) {
        // Built with the same helper as GravityFragment, so shots of both sensors share one view
        // layout.
        return ShotViewUtils.inflateValuesView(shot, inflater);
    }

    @Override
    protected ShotRecord createShot(View infoLayout, Date date) {
        // Tags the shot read from the info layout as a linear-acceleration reading with the given
        // date.
        return ShotViewUtils.readShot(infoLayout, Sensor.TYPE_LINEAR_ACCELERATION, date);
    }

    @Override
    protected String shotToText(View infoLayout) {
        return SensorViews.xyzText(infoLayout);
    }

    /**
     * Series order is x, y, z, the same as lastValue1, lastValue2 and lastValue3 in
     * onSensorChanged.
     */
    @Override
    protected List<ChartSeries> createSeries() {
        // Three fresh styles, so changing one series' colour leaves the others unchanged.
        SeriesStyle styleX = new SeriesStyle();
        styleX.applyFirstStyle();
        SeriesStyle styleY = new SeriesStyle();
        styleY.applySecondStyle();
        SeriesStyle styleZ = new SeriesStyle();
        styleZ.applyThirdStyle();

        List<ChartSeries> chartSeries = new ArrayList<ChartSeries>();
        // The empty GraphDataPoint arrays are copied by ChartSeries into DataPoint[] arrays, so
        // any point type can be appended later.
        chartSeries.add(new ChartSeries("x", styleX, new GraphDataPoint[0]));
        chartSeries.add(new ChartSeries("y", styleY, new GraphDataPoint[0]));
        chartSeries.add(new ChartSeries("z", styleZ, new GraphDataPoint[0]));

        return chartSeries;
    }

    @Override
    protected void updateDetails(Sensor sensor) {
        // contentLayout must already hold the details section and the graph title;
        // onActivityCreated adds them before onResume calls this.
        RelativeLayout detailsLayout = (RelativeLayout) contentLayout
                .findViewById(R.id.details_fragment);
        TextView maxRangeValue = (TextView) detailsLayout
                .findViewById(R.id.max_range_value);

        TextView resolutionView = (TextView) detailsLayout
                .findViewById(R.id.resolution_value);

        // Resolution and maximum range use the same preference as the live readings, so details
        // and values share one unit.
        resolutionView.setText(UnitFormatter.formatScientific(UnitFormatter
                .convertAcceleration(unitPreference, sensor.getResolution())) + " "
                + unit);

        // Kept in a local because the same converted value feeds both the text and the graph
        // bound.
        double maxRange = UnitFormatter.convertAcceleration(unitPreference,
                sensor.getMaximumRange());
        maxRangeValue.setText(UnitFormatter.formatScientific(maxRange) + " " + unit);

        TextView graphTitle = (TextView) contentLayout
                .findViewById(R.id.graph_right_title);
        // The graph's right title shows only the unit label, such as the one for the default
        // acceleration_ms.
        graphTitle.setText(unit);

        // Passes the converted maximum range, not the raw m/s² figure.
        setGraphBounds(maxRange);
    }

    @Override
    protected View createDetailsView(LayoutInflater inflater) {
        RelativeLayout detailsLayout = (RelativeLayout) inflater
                .inflate(R.layout.details_fragment, null);

        // Reads the sensor field, which onActivityCreated sets before the sections are added.
        SensorViews.fillSensorDetails(sensor, detailsLayout);

        return detailsLayout;
    }

    @Override
    protected String shotDetailsToText(View detailsView) {
        return SensorViews.sensorDetailsText(detailsView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with attachToRoot false, so the container attaches it; onActivityCreated finds
        // main_linear inside it.
        View view = inflater.inflate(R.layout.common_fragment, container, false);
        return view;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregister the listener
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the unit on every resume, so a change made in settings while paused shows up.
        // It also refreshes the details and graph title before registering.
        if (preferences == null) {
            // Reuses the field when it is set; otherwise it loads the default preferences before
            // reading the unit.
            preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        }
        unitPreference = preferences.getString("acceleration_unit",
                "acceleration_ms");
        unit = UnitFormatter.accelerationUnit(unitPreference);
        updateDetails(sensor);
        // Register the listener
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_UI);
        // Runs after registration, so the listener is already receiving events when updates start.
        startUpdates();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // The preference is read again on every event, so the conversion follows the current
        // setting. The label in unit is refreshed only in onActivityCreated and onResume.
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Falls back to "acceleration_ms" when the preference is unset, the same default as the
        // other reads.
        unitPreference = preferences
                .getString("acceleration_unit", "acceleration_ms");

        // Converted as double, then narrowed to float for display and storage.
        float valuesX = (float) UnitFormatter.convertAcceleration(unitPreference,
                event.values[0]);
        float valuesY = (float) UnitFormatter.convertAcceleration(unitPreference,
                event.values[1]);
        float valuesZ = (float) UnitFormatter.convertAcceleration(unitPreference,
                event.values[2]);

        // Two decimals in the default locale, e.g. 9.8066 becomes "9.81" followed by the unit
        // label.
        xValueView.setText(String.format("%.02f", valuesX)
                + " " + unit);
        yValueView.setText(String.format("%.02f", valuesY)
                + " " + unit);
        zValueView.setText(String.format("%.02f", valuesZ)
                + " " + unit);

        // These fields hold converted values in the chosen unit, not raw m/s².
        lastValue1 = valuesX;
        lastValue2 = valuesY;
        lastValue3 = valuesZ;
    }
}
