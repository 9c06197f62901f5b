/*
 * Shows the device temperature sensor's reading in the user's chosen temperature unit, with a
 * details view and a one-series graph built through BaseSensorFragment. onActivityCreated picks
 * the ambient temperature sensor, or the TYPE_TEMPERATURE sensor when that is absent, and adds the
 * sections. onResume refreshes the unit and details, registers for events and calls startUpdates,
 * and onPause unregisters. Each event converts the reading through UnitFormatter, keeps it in
 * lastValue1 and shows it with one decimal. Shots store the displayed name and value text, and
 * setGraphBounds is overridden so that Kelvin graphs start at zero.
 */
package com.sytenia.sensortoolbox.fragments;

import android.app.Activity;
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

public class AmbientTemperatureFragment extends BaseSensorFragment implements SensorEventListener  {
    private SensorManager sensorManager;
    private Sensor sensor;

    private TextView valueView;

    /**
     * Holds the unit's display label, which also serves as the series name, the graph title, the
     * details suffix and the "K" test in setGraphBounds; onResume reloads it.
     */
    private String unit;


    @Override
    protected View createMainView(LayoutInflater inflater) {
        RelativeLayout mainView = (RelativeLayout) inflater.inflate(R.layout.ambient_temperature_fragment, null);
        valueView = (TextView) mainView.findViewById(R.id.ambient_temperature_value);
        return mainView;
    }

    @Override
    protected View createShotView(ShotRecord shot, LayoutInflater inflater){
        // Reuses the live layout for a saved shot, swapping in a picture icon and the shot's first
        // stored value, which createShot always fills.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.ambient_temperature_fragment, null);
        ImageView ambientImage = (ImageView) layout.findViewById(R.id.ambient_image);
        ambientImage.setImageResource(R.drawable.ico_picture);
        TextView valueView = (TextView) layout.findViewById(R.id.ambient_temperature_value);
        valueView.setText(shot.getValues().get(0));
        return layout;
    }

    @Override
    protected ShotRecord createShot(View view, Date date) {
        // Both strings are read as displayed, so the stored value is already formatted and carries
        // its unit label.
        List<String> names = new ArrayList<String>();

        TextView subTextName = (TextView) view.findViewById(R.id.ambient_temperature_name);
        String name = subTextName.getText().toString();
        names.add(name);

        List<String> values = new ArrayList<String>();
        TextView subTextValue = (TextView) view.findViewById(R.id.ambient_temperature_value);
        String value = subTextValue.getText().toString();
        values.add(value);

        ShotRecord shotRecord = new ShotRecord();
        shotRecord.setSensorId(Sensor.TYPE_AMBIENT_TEMPERATURE);
        shotRecord.setDate(date);
        shotRecord.setNames(names);
        shotRecord.setValues(values);
        return shotRecord;
    }

    @Override
    protected String shotToText(View view) {
        TextView subTextName = (TextView) view.findViewById(R.id.ambient_temperature_name);
        return subTextName.getText() + " " + valueView.getText();
    }

    @Override
    protected List<ChartSeries> createSeries() {
        SeriesStyle valueStyle = new SeriesStyle();
        valueStyle.applyFirstStyle();

        List<ChartSeries> chartSeries = new ArrayList<>();
        chartSeries.add(new ChartSeries(unit, valueStyle, new GraphDataPoint[] {}));

        // With a single series the legend is hidden.
        graphView.setShowLegend(false);
        return chartSeries;
    }

    @Override
    protected void updateDetails(Sensor sensor) {
        RelativeLayout layout = (RelativeLayout) contentLayout.findViewById(R.id.details_fragment);
        TextView maxRangeView = (TextView) layout.findViewById(R.id.max_range_value);
        TextView resolutionView = (TextView) layout.findViewById(R.id.resolution_value);

        double resolution = sensor.getResolution();
        // The resolution is a step, so the unit's offset is taken off again.
        resolution = UnitFormatter.convertTemperature(getActivity(), resolution)
                - UnitFormatter.convertTemperature(getActivity(), 0);
        // For a unit whose zero is offset, suppose the conversion mapped 0.1 to 32.18 and 0 to
        // 32.0: the step is then 0.18, which prints as "0.2".
        String resolutionValue = String.format("%.01f", resolution) + " " + unit;
        resolutionView.setText(resolutionValue);

        double maxRange = sensor.getMaximumRange();
        // The maximum range is an absolute temperature, so it is converted with the offset kept.
        maxRange = UnitFormatter.convertTemperature(getActivity(), maxRange);
        String maxRangeValue = String.format("%.01f", maxRange) + " " + unit;
        maxRangeView.setText(maxRangeValue);

        ((TextView) contentLayout.findViewById(R.id.graph_right_title)).setText(unit);

        // Calls the override below with the converted maximum, so the axis runs from that value
        // down to its negative, or down to zero for Kelvin.
        setGraphBounds(maxRange);
    }

    /**
     * value must be non-null, because -value unboxes it before the NaN check. Example: 25.0 in a
     * non-Kelvin unit gives bounds (25.0, -25.0), while 298.2 with unit "K" gives (298.2, 0). NaN
     * values are not plotted.
     */
    @Override
    protected void setGraphBounds(Double value) {
        // Kelvin never goes below zero; other scales are mirrored around zero
        Double offset = "K".equals(unit) ? 0 : -value;
        if (!value.isNaN()) {
            graphView.setManualYAxisBounds(value, offset);
        }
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

        unit = UnitFormatter.temperatureUnit(getActivity());

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        // Falls back to the TYPE_TEMPERATURE sensor when no ambient temperature sensor is
        // reported.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null ?
                sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) :
                sensorManager.getDefaultSensor(Sensor.TYPE_TEMPERATURE);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
          Activity.LAYOUT_INFLATER_SERVICE);
        contentLayout = (LinearLayout) getView().findViewById(R.id.main_linear);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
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
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded before updateDetails so that the details, graph title and bounds pick up a unit
        // changed in settings.
        unit = UnitFormatter.temperatureUnit(getActivity());
        updateDetails(sensor);
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        startUpdates();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] holds degrees Celsius for these sensor types and is converted to the chosen
        // unit here.
        double temperatureValue = event.values[0];
        temperatureValue = UnitFormatter.convertTemperature(getActivity(), temperatureValue);
        // The converted reading is kept as a float in the inherited field.
        lastValue1 = (float) temperatureValue;
        // The unit label is fetched again for each event rather than taken from unit.
        valueView.setText(String.format("%.01f", Double.valueOf(lastValue1)) + " " + UnitFormatter.temperatureUnit(getActivity()));
    }
}
