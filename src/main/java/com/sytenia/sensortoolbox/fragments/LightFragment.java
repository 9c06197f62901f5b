/*
 * Shows live illuminance as a BaseSensorFragment that also implements SensorEventListener.
 * onActivityCreated finds the default light sensor, adds the info, details and graph sections to
 * main_linear and fills the details once. The overrides supply a one-value main view, shots
 * holding one name and one value, a single unnamed-legend chart series, and a graph whose lower
 * bound stays at 0. onResume registers for events and calls startUpdates, and onPause unregisters.
 * Each event rewrites the lux label and stores the value in lastValue1 only.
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

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Shows live illuminance in lux. Unlike the axis fragments, it tracks a single value and overrides
 * setGraphBounds.
 */
public class LightFragment extends BaseSensorFragment implements SensorEventListener {

    /**
     * Appended to the displayed value, the resolution and range texts and the graph's right title;
     * also used as the series name.
     */
    private final String unit = "lx";
    private TextView illuminanceView;
    private SensorManager sensorManager;
    private Sensor sensor;


    /**
     * Accuracy changes are ignored; the label always shows the raw event value.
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

        sensorManager = (SensorManager) getActivity().getSystemService(
                Context.SENSOR_SERVICE);

        // Read by createDetailsView and by updateDetails, which is called at the end of this
        // method.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

        LayoutInflater inflater = (LayoutInflater) getActivity()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Must be assigned before updateDetails below, which finds the details and graph title
        // views inside it.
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

    /**
     * Only the value view is cached; onSensorChanged writes it on every event, so it must be set
     * before events arrive.
     */
    @Override
    protected View createMainView(LayoutInflater inflater) {
        RelativeLayout mainLayout = (RelativeLayout) inflater
                .inflate(R.layout.light_fragment, null);

        illuminanceView = (TextView) mainLayout.findViewById(R.id.illuminance_value);
        return mainLayout;
    }

    /**
     * Builds a fresh light_fragment for a stored shot, swaps its image for ico_picture and shows
     * the first stored value. The shot's value list must hold at least one entry, or get(0) throws
     * IndexOutOfBoundsException.
     */
    @Override
    protected View createShotView(ShotRecord shot, LayoutInflater inflater) {
        RelativeLayout mainLayout = (RelativeLayout) inflater
                .inflate(R.layout.light_fragment, null);

        ImageView imageView = (ImageView) mainLayout.findViewById(R.id.light_image);
        imageView.setImageResource(R.drawable.ico_picture);

        TextView valueView = (TextView) mainLayout.findViewById(R.id.illuminance_value);
        valueView.setText(shot.getValues().get(0));

        return mainLayout;
   }

    /**
     * Copies the label and value texts as displayed, so the stored value already includes the
     * unit, e.g. "123.5 lx". Each record gets exactly one name and one value, matching what
     * createShotView reads back.
     */
    @Override
    protected ShotRecord createShot(View infoLayout, Date date) {
        TextView nameView;
        TextView valueView;
        List<String> names = new ArrayList<String>();
        List<String> values = new ArrayList<String>();

        nameView = (TextView) infoLayout.findViewById(R.id.illuminance_name);
        valueView = (TextView) infoLayout.findViewById(R.id.illuminance_value);

        names.add(nameView.getText().toString());
        values.add(valueView.getText().toString());

        ShotRecord shot = new ShotRecord();
        shot.setSensorId(Sensor.TYPE_LIGHT);
        shot.setDate(date);
        shot.setNames(names);
        shot.setValues(values);
        return shot;
    }

    /**
     * The name comes from the given infoLayout but the value comes from the cached
     * illuminanceView, giving the name text, a space, then for example "123.5 lx".
     */
    @Override
    protected String shotToText(View infoLayout) {
        TextView nameView = (TextView) infoLayout.findViewById(R.id.illuminance_name);
        return nameView.getText() + " " + illuminanceView.getText();
    }

    /**
     * A single series in the first style; the legend is hidden, so graphView must already exist
     * when this runs.
     */
    @Override
    protected List<ChartSeries> createSeries() {
        SeriesStyle style = new SeriesStyle();
        style.applyFirstStyle();

        List<ChartSeries> seriesList = new ArrayList<ChartSeries>();
        seriesList.add(new ChartSeries("lx", style, new GraphDataPoint[0]));
        graphView.setShowLegend(false);
        return seriesList;
    }

    /**
     * Resolution and maximum range are shown in scientific form with lx, but the maximum range is
     * not passed to the graph bounds.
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

        // Through the setGraphBounds override below, this fixes the chart's lower Y bound at 0 lx.
        setGraphBounds(0d);
    }

    /**
     * Sets the manual lower Y bound to min and turns on scaling.
     */
    @Override
    protected void setGraphBounds(Double min) {
        graphView.setManualYMinBound(min);
        graphView.setScalable(true);
    }

    /**
     * Reads the sensor field, so it relies on onActivityCreated having assigned it before
     * addDetailsSection.
     */
    @Override
    protected View createDetailsView(LayoutInflater inflater) {
        RelativeLayout detailsLayout = (RelativeLayout) inflater
                .inflate(R.layout.details_fragment, null);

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
        // Unregistering stops events while the fragment is paused.
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        // Unlike the gyroscope screen, resuming does not refresh the details; they are filled once
        // in onActivityCreated.
        super.onResume();
        sensorManager.registerListener(this, sensor,
                SensorManager.SENSOR_DELAY_UI);
        startUpdates();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        // values[0] is ambient illuminance in lux. "%.01f" keeps one decimal in the default
        // locale, so 123.456 becomes "123.5 lx".
        float valuesIlluminance = event.values[0];
        illuminanceView.setText(String.format("%.01f", valuesIlluminance)
                + " " + unit);

        lastValue1 = valuesIlluminance;
    }
}
