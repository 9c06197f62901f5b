/*
 * Checks the live graphs that tabs draw as a sensor or the GPS feeds them. The accelerometer test
 * writes the unit preference first, then launches, sends one reading and advances the main looper
 * to watch the graph fill and cap its history. The GPS test feeds satellites through the
 * DeviceLocationManager shadow named in @Config and reads back each bar's colour. Both use graph
 * to reach the chart inside the tab's container.
 */
package com.sytenia.sensortoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import com.a.chart.ChartSeries;
import com.a.chart.DataPoint;
import com.a.chart.GraphSeries;
import com.a.chart.PointIndexer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLocationManager.class)
public class LiveGraphTest {

    @Test
    public void sensorGraphPlotsConvertedReadingsEveryTickAndKeepsNewest100() {
        // The unit preference is written before launch so the tab builds in feet per second
        // squared. 1, 2 and 3 m/s² become about 3.28, 6.56 and 9.84 ft/s², which are checked to
        // within 0.005.
        TestDevice.prefs().edit()
                .putString("acceleration_unit", "acceleration_fts").commit();
        Sensor accelerometer = TestDevice.addSensor(Sensor.TYPE_ACCELEROMETER);
        Fragment tab = TestDevice.showTab(TestDevice.launch().get(), "Accelerometer");

        TestDevice.sendSensorEvent(accelerometer, 1f, 2f, 3f);
        // Only one event is sent. Advancing the main looper by 90 ms is enough for each of the
        // three series to already hold that reading as its newest point.
        TestDevice.idleFor(90);
        List<ChartSeries> series = graph(tab).getSeries();
        assertEquals(3, series.size());
        String[] names = {"x", "y", "z"};
        double[] feetPerSecond2 = {3.28, 6.56, 9.84};
        for (int i = 0; i < 3; i++) {
            assertEquals(names[i], series.get(i).getDescription());
            assertEquals(feetPerSecond2[i], newest(series.get(i)).getY(), 0.005);
        }

        // 120 more stretches of 90 ms produce more points than the cap. So the x values must run
        // as 100 consecutive indices whose first is above 0, which shows the oldest points were
        // dropped. With no new event, every point keeps repeating 3.28.
        TestDevice.idleFor(90 * 120);
        DataPoint[] values = series.get(0).getValues();
        assertEquals(100, values.length);
        assertEquals(values[0].getX() + 99, values[99].getX(), 0);
        assertTrue(values[0].getX() > 0);
        assertEquals(3.28, values[99].getY(), 0.005);
    }

    @Test
    public void gpsBarsTakeTheirColoursFromSnr() {
        TestDevice.addFeature(PackageManager.FEATURE_LOCATION_GPS);
        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Fragment tab = TestDevice.showTab(TestDevice.launch().get(), "GPS");
        LocationManager locationManager =
                (LocationManager) TestDevice.app().getSystemService(Context.LOCATION_SERVICE);

        DeviceLocationManager device = Shadow.extract(locationManager);
        // Shadow.extract returns the DeviceLocationManager shadow that @Config installed. The five
        // SNR values 55, 35, 25, 15 and 5 are then checked one to one against green, yellow_green,
        // yellow, orange and red.
        device.sendSatellites(5, 55f, 35f, 25f, 15f, 5f);
        TestDevice.idle();

        ChartSeries bars = graph(tab).getSeries().get(0);
        // The bar colour comes from the series style's point indexer, asked once per data point
        // rather than once per series.
        PointIndexer indexer = bars.getStyle().getPointIndexer();
        int[] colours = {R.color.green, R.color.yellow_green, R.color.yellow, R.color.orange, R.color.red};
        for (int i = 0; i < colours.length; i++) {
            DataPoint bar = bars.getValues()[i];
            assertEquals(new float[]{55f, 35f, 25f, 15f, 5f}[i], bar.getY(), 0);
            assertEquals("bar " + i, ContextCompat.getColor(TestDevice.app(), colours[i]), indexer.getPointColor(bar));
        }
    }

    /**
     * The live graph as the tab shows it: the only child of its graph container.
     */
    private static GraphSeries graph(Fragment tab) {
        return (GraphSeries) ((ViewGroup) tab.getView().findViewById(R.id.graph_container)).getChildAt(0);
    }

    /**
     * Returns the last element of getValues, the point plotted most recently. An empty series
     * would throw here.
     */
    private static DataPoint newest(ChartSeries series) {
        DataPoint[] values = series.getValues();
        return values[values.length - 1];
    }
}
