/*
 * Shows the live magnetic field in µT as a BaseSensorFragment that also implements
 * SensorEventListener. onActivityCreated finds the default magnetic field sensor, adds the info,
 * details and graph sections to main_linear and fills the details once. The overrides supply the
 * x/y/z value view, shot records and text, the sensor details view and three chart series.
 * onResume registers for events and calls startUpdates, and onPause unregisters. Each event
 * rewrites the three value labels and stores the reading in lastValue1..3.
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

public class MagnetometerFragment extends BaseSensorFragment implements SensorEventListener {

    /**
     * Appended to every displayed value, the resolution and range texts and the graph's right
     * title.
     */
    private final String unit = "µT";
    private Sensor sensor;
    private SensorManager sensorManager;
    private TextView xValueView;
    private TextView yValueView;
    private TextView zValueView;
    private ImageView imageView;

    /**
     * Accuracy changes are ignored; the labels show the raw event values whatever the reported
     * accuracy.
     */
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Runs after onCreateView, so getView() already holds the common_fragment layout searched for
     * main_linear.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get an instance of the SensorManager
        sensorManager = (SensorManager) getActivity().getSystemService(
                Context.SENSOR_SERVICE);

        // Read by createDetailsView and by updateDetails, which is called at the end of this
        // method.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Must be set before updateDetails, which searches this layout for the details and
        // graph title views.
        contentLayout = (LinearLayout) getView().findViewById(
                R.id.main_linear);

        // One params instance with a 12-pixel top margin is passed to all three add calls.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 12, 0, 0);

        addInfoSection(params, inflater);
        addDetailsSection(params, inflater);
        addGraphSection(params, inflater);

        updateDetails(sensor);
    }

    @Override
    protected View createMainView(LayoutInflater inflater) {
        // Inflating with a null root means the XML root's own layout params are not applied here.
        RelativeLayout mainLayout = (RelativeLayout) inflater
                .inflate(R.layout.xyz_fragment, null);

        // These cached views are written on every event by onSensorChanged, so they must be
        // assigned before any event arrives.
        imageView = (ImageView) mainLayout.findViewById(R.id.image);
        xValueView = (TextView) mainLayout.findViewById(R.id.x_value);
        yValueView = (TextView) mainLayout.findViewById(R.id.y_value);
        zValueView = (TextView) mainLayout.findViewById(R.id.z_value);

        imageView.setImageResource(R.drawable.ico_magnet);
        return mainLayout;
    }

    @Override
    protected View createShotView(ShotRecord shot, LayoutInflater inflater) {
        return ShotViewUtils.inflateValuesView(shot, inflater);
    }

    /**
     * The record is tagged with TYPE_MAGNETIC_FIELD and the date supplied by the caller.
     */
    @Override
    protected ShotRecord createShot(View infoLayout, Date date) {
        return ShotViewUtils.readShot(infoLayout, Sensor.TYPE_MAGNETIC_FIELD, date);
    }

    @Override
    protected String shotToText(View infoLayout) {
        return SensorViews.xyzText(infoLayout);
    }

    /**
     * Builds three initially empty series named x, y and z, given the first, second and third
     * style in that order.
     */
    @Override
    protected List<ChartSeries> createSeries() {
        SeriesStyle styleX = new SeriesStyle();
        styleX.applyFirstStyle();
        SeriesStyle styleY = new SeriesStyle();
        styleY.applySecondStyle();
        SeriesStyle styleZ = new SeriesStyle();
        styleZ.applyThirdStyle();

        List<ChartSeries> chartSeries = new ArrayList<ChartSeries>();
        chartSeries.add(new ChartSeries("x", styleX, new GraphDataPoint[0]));
        chartSeries.add(new ChartSeries("y", styleY, new GraphDataPoint[0]));
        chartSeries.add(new ChartSeries("z", styleZ, new GraphDataPoint[0]));
        return chartSeries;
    }

    /**
     * Looks the views up inside contentLayout, so that layout and the details and graph sections
     * must already exist. Shows resolution and maximum range in scientific form with µT, then sets
     * the graph title.
     */
    @Override
    protected void updateDetails(Sensor sensor) {
        RelativeLayout detailsLayout = (RelativeLayout) contentLayout
                .findViewById(R.id.details_fragment);
        TextView maxRangeValue = (TextView) detailsLayout
                .findViewById(R.id.max_range_value);

        TextView resolutionView = (TextView) detailsLayout
                .findViewById(R.id.resolution_value);

        resolutionView.setText(UnitFormatter.formatScientific(sensor.getResolution()) + " "
                + unit);

        double maxRange = sensor.getMaximumRange();
        maxRangeValue.setText(UnitFormatter.formatScientific(maxRange) + " " + unit);

        TextView graphTitle = (TextView) contentLayout
                .findViewById(R.id.graph_right_title);
        graphTitle.setText(unit);

        // Unlike the gyroscope screen, the bounds get the fixed value 200 rather than the sensor's
        // maximum range, which is only displayed.
        setGraphBounds(200d);
    }

    @Override
    protected View createDetailsView(LayoutInflater inflater) {
        RelativeLayout detailsLayout = (RelativeLayout) inflater
                .inflate(R.layout.details_fragment, null);

        // Reads the sensor field, so it relies on onActivityCreated having assigned it before
        // addDetailsSection.
        SensorViews.fillSensorDetails(sensor, detailsLayout);

        return detailsLayout;
    }

    @Override
    protected String shotDetailsToText(View detailsView) {
        return SensorViews.sensorDetailsText(detailsView);
    }

    /**
     * attachToRoot is false, so the returned view is not added to container here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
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
        // Resuming does not refresh the details; they are filled once in onActivityCreated.
        super.onResume();
        // Register the listener
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_UI);
        startUpdates();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // values[0..2] are the field strengths along the device's x, y and z axes in µT. "%.02f"
        // keeps two decimals in the default locale, so 23.456 becomes "23.46 µT".
        float valuesX = event.values[0];
        float valuesY = event.values[1];
        float valuesZ = event.values[2];

        xValueView.setText(String.format("%.02f", valuesX)
                + " " + unit);
        yValueView.setText(String.format("%.02f", valuesY)
                + " " + unit);
        zValueView.setText(String.format("%.02f", valuesZ)
                + " " + unit);

        // Only the newest reading is kept; each event overwrites the three fields.
        lastValue1 = valuesX;
        lastValue2 = valuesY;
        lastValue3 = valuesZ;
    }
}
