/*
 * Launches MainActivity on a device with WiFi, GPS, a light sensor and an accelerometer. It then
 * reads the toolbar title and the tab titles in order. Finally it selects every page in turn to
 * prove each tab fragment builds its view.
 */
package com.sytenia.sensortoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLocationManager.class)
public class MainActivityTest {

    @Test
    public void launchShowsToolbarAndTabsInOrderAndBuildsEveryTab() {
        // Features and sensors are set before launch, and the six expected titles include a tab
        // for each of them.
        TestDevice.addFeature(PackageManager.FEATURE_WIFI);
        TestDevice.addFeature(PackageManager.FEATURE_LOCATION_GPS);
        TestDevice.addSensor(Sensor.TYPE_LIGHT);
        TestDevice.addSensor(Sensor.TYPE_ACCELEROMETER);
        MainActivity activity = TestDevice.launch().get();

        Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        assertNotNull(activity.getSupportActionBar());
        assertEquals("Sensor Toolbox", toolbar.getTitle().toString());
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        assertEquals(Arrays.asList("Battery", "GPS", "WiFi", "Accelerometer", "Light", "Ads"), titles);

        ViewPager pager = TestDevice.pager(activity);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // Each page is selected and the looper idled before its view is checked. getItem must hand
        // back the fragment the pager shows, since a newly built fragment would have no view yet.
        for (int i = 0; i < adapter.getCount(); i++) {
            pager.setCurrentItem(i);
            TestDevice.idle();
            assertNotNull(titles.get(i), adapter.getItem(i).getView());
        }
    }
}
