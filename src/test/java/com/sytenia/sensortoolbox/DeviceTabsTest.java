/*
 * Robolectric tests that launch MainActivity on a simulated device, open each tab and check what
 * it shows. TestDevice sets up the device before launch (preferences, battery broadcast, sensors
 * and features), showTab switches tabs, and sendSensorEvent or idleFor drive updates afterward.
 * Unit preferences are written before launch so the tabs read the chosen units. The helper
 * assertions compare shown text, drawable resources, started intents and shared text.
 */
package com.sytenia.sensortoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.sytenia.sensortoolbox.TestDevice.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;

/**
 * The tabs run from MainActivity as a user sees them, on a device the test makes up.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTabsTest {

    /**
     * commit writes synchronously, so the unit choice is stored before the activity or a refresh
     * reads it.
     */
    private static void setPref(String key, String value) {
        TestDevice.prefs().edit().putString(key, value).commit();
    }

    /**
     * A sensor as a device reports it, named after its type.
     */
    private static Sensor addSensor(int type, float resolution, float maxRange) {
        // TestDevice.addSensor registers the sensor, and the rest fills in the details that
        // assertDetails expects, all derived from the type so that each tab's details can be told
        // apart.
        Sensor sensor = TestDevice.addSensor(type);
        ShadowSensor shadow = shadowOf(sensor);
        shadow.setName("Sensor " + type);
        shadow.setMaximumRange(maxRange);
        // Vendor, version, power and resolution are written straight into the Sensor's fields by
        // reflection. Version 3 shows as "3" and power 0.5 shows as "0.5 mA".
        ReflectionHelpers.setField(sensor, "mVendor", "Vendor " + type);
        ReflectionHelpers.setField(sensor, "mVersion", 3);
        ReflectionHelpers.setField(sensor, "mPower", 0.5f);
        ReflectionHelpers.setField(sensor, "mResolution", resolution);
        return sensor;
    }

    private static int drawableRes(View root, int id) {
        // Returns the resource id the current drawable was created from, so a test can tell which
        // icon is showing.
        return shadowOf(((ImageView) root.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static Intent nextStarted(MainActivity activity) {
        // Each call takes the next started activity off the queue, so calls must follow the order
        // of the clicks. A click that started nothing fails here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * Clicks a share button and returns the text that went to the share chooser.
     */
    private static String share(MainActivity activity, View section) {
        // The button is looked up inside the given section, so the info and details sections each
        // share their own text.
        section.findViewById(R.id.share_button).performClick();
        Intent chooser = nextStarted(activity);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the ACTION_SEND intent, and that inner intent carries the text.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    private static View info(Fragment tab) {
        // The first child of main_linear is the info section, which holds the live values and its
        // share button.
        return ((ViewGroup) tab.getView().findViewById(R.id.main_linear)).getChildAt(0);
    }

    /**
     * Every text the section shows, label or value, is in the shared text.
     */
    private static void assertShownIn(String tab, String shared, View section) {
        // Fails with the tab title as the message when nothing was shared.
        assertNotNull(tab, shared);
        if (section instanceof TextView) {
            String shown = ((TextView) section).getText().toString();
            // Every TextView counts, labels included. An empty text is always contained, and views
            // that are neither TextView nor ViewGroup are not checked.
            assertTrue(tab + ": " + shared + " lacks " + shown, shared.contains(shown));
        } else if (section instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) section).getChildCount(); i++) {
                assertShownIn(tab, shared, ((ViewGroup) section).getChildAt(i));
            }
        }
    }

    private static void assertDetails(View tab, int type, String resolution, String range) {
        View details = tab.findViewById(R.id.details_fragment);
        // Expected values are the ones addSensor gave the sensor of that type; only resolution and
        // range depend on the chosen unit.
        assertEquals("Sensor " + type, text(details, R.id.name_value));
        assertEquals("Vendor " + type, text(details, R.id.vendor_value));
        assertEquals("3", text(details, R.id.version_value));
        assertEquals("0.5 mA", text(details, R.id.power_value));
        assertEquals(resolution, text(details, R.id.resolution_value));
        assertEquals(range, text(details, R.id.max_range_value));
    }

    @Test
    public void batteryTabShowsStickyBroadcastInChosenUnitAndRefreshesEachSecond() {
        setPref("temperature_unit", "temp_fahrenheit");
        // A temperature of 315 comes back as 88.7 °F: 31.5 °C × 9/5 + 32 = 88.7.
        TestDevice.setBattery(45, 4200, 315, BatteryManager.BATTERY_STATUS_CHARGING,
                BatteryManager.BATTERY_PLUGGED_AC, BatteryManager.BATTERY_HEALTH_GOOD);
        MainActivity activity = TestDevice.launch().get();
        View tab = TestDevice.showTab(activity, "Battery").getView();

        assertEquals("45.0 %", text(tab, R.id.percent_value));
        assertEquals("4200 mV", text(tab, R.id.voltage_value));
        assertEquals("88.7 \u00b0F", text(tab, R.id.temperature_value));
        assertEquals(activity.getString(R.string.status_charging), text(tab, R.id.status_value));
        assertEquals(activity.getString(R.string.source_ac), text(tab, R.id.powersource_value));
        assertEquals(activity.getString(R.string.health_good), text(tab, R.id.health_value));
        assertEquals("Li-ion", text(tab, R.id.technology_value));
        // The charging status selects the charging icon; the discharging reading below selects the
        // plain one.
        assertEquals(R.drawable.ico_battery_charging_green, drawableRes(tab, R.id.battery_image));

        // The unit is switched without relaunching, so the tab must read it again on its
        // one-second refresh.
        setPref("temperature_unit", "temp_kelvin");
        // A voltage of 4 is expected to show as "4 V" rather than in millivolts. A temperature of
        // 200 is 20.0 °C, and adding 273 gives 293.0 K. Plugged 0 shows the battery as the power
        // source.
        TestDevice.setBattery(80, 4, 200, BatteryManager.BATTERY_STATUS_DISCHARGING, 0,
                BatteryManager.BATTERY_HEALTH_OVERHEAT);
        // One second of looper time runs one refresh, which picks up both the new broadcast and
        // the new unit.
        TestDevice.idleFor(1000);
        assertEquals("80.0 %", text(tab, R.id.percent_value));
        assertEquals("4 V", text(tab, R.id.voltage_value));
        assertEquals("293.0 K", text(tab, R.id.temperature_value));
        assertEquals(activity.getString(R.string.status_discharging), text(tab, R.id.status_value));
        assertEquals(activity.getString(R.string.source_battery), text(tab, R.id.powersource_value));
        assertEquals(activity.getString(R.string.health_overheat), text(tab, R.id.health_value));
        assertEquals(R.drawable.ico_battery_green, drawableRes(tab, R.id.battery_image));

        tab.findViewById(R.id.usage_button).performClick();
        assertEquals(Intent.ACTION_POWER_USAGE_SUMMARY, nextStarted(activity).getAction());
    }

    @Test
    public void batteryUsageButtonToastsWhereDeviceHasNoUsageScreen() {
        MainActivity activity = TestDevice.launch().get();
        // From here on, startActivity fails for intents that no activity handles, as on a device
        // without that screen. The tab is expected to catch the failure and show a toast.
        shadowOf(TestDevice.app()).checkActivities(true);
        TestDevice.showTab(activity, "Battery").getView().findViewById(R.id.usage_button).performClick();
        assertEquals("Device Setting for battery Usages not Found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wifiTabShowsStateSignalAndDetailsAndSwitchTurnsWifiOffAndOn() throws Exception {
        // The device declares wifi, then gets connection info that the tab reads at launch.
        TestDevice.addFeature(PackageManager.FEATURE_WIFI);
        WifiManager wifiManager = (WifiManager) TestDevice.app().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        ShadowWifiInfo shadowInfo = shadowOf(wifiInfo);
        shadowInfo.setSSID("home");
        shadowInfo.setBSSID("01:02:03:04:05:06");
        shadowInfo.setRssi(-65);
        shadowInfo.setLinkSpeed(72);
        shadowInfo.setInetAddress(InetAddress.getByName("192.168.0.1"));
        shadowInfo.setMacAddress("aa:bb:cc:dd:ee:ff");
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        MainActivity activity = TestDevice.launch().get();
        View tab = TestDevice.showTab(activity, "WiFi").getView();

        // The address is stored as an int in little-endian byte order: 192, 168, 0 and 1 read from
        // the low byte up give 0x0100A8C0.
        assertEquals(0x0100A8C0, wifiInfo.getIpAddress());
        assertEquals(activity.getString(R.string.wifi_status_enabled), text(tab, R.id.wifi_value));
        // Enabled wifi uses the sensor_on colour; once wifi is turned off below, the label uses
        // sensor_off.
        assertEquals(activity.getResources().getColor(R.color.sensor_on),
                ((TextView) tab.findViewById(R.id.wifi_value)).getCurrentTextColor());
        // An RSSI of -65 dBm is expected to show the ico_wifi_3 signal icon.
        assertEquals(R.drawable.ico_wifi_3, drawableRes(tab, R.id.wifi_image));
        View details = tab.findViewById(R.id.wifi_details);
        // The expected value is whatever getSSID returns rather than the raw "home", so the test
        // follows the platform's own SSID formatting.
        assertEquals(wifiInfo.getSSID(), text(details, R.id.SSID_value));
        assertEquals("01:02:03:04:05:06", text(details, R.id.BSSID_value));
        assertEquals("-65 dBm", text(details, R.id.RSSI_value));
        assertEquals("72 Mbps", text(details, R.id.speed_value));
        assertEquals("192.168.0.1", text(details, R.id.ip_value));
        assertEquals("aa:bb:cc:dd:ee:ff", text(details, R.id.MAC_value));
        assertTrue(share(activity, details).contains("192.168.0.1"));

        SwitchCompat wifiSwitch = (SwitchCompat) tab.findViewById(R.id.wifi_switch);
        assertTrue(wifiSwitch.isChecked());
        // Unchecking the switch turns wifi off at once; the label, colour and icon catch up only
        // on the next one-second refresh.
        wifiSwitch.setChecked(false);
        assertFalse(wifiManager.isWifiEnabled());
        TestDevice.idleFor(1000);
        assertEquals(activity.getString(R.string.wifi_status_disabled), text(tab, R.id.wifi_value));
        assertEquals(activity.getResources().getColor(R.color.sensor_off),
                ((TextView) tab.findViewById(R.id.wifi_value)).getCurrentTextColor());
        assertEquals(R.drawable.ico_wifi_disabled, drawableRes(tab, R.id.wifi_image));
        wifiSwitch.setChecked(true);
        // Checking the switch again re-enables wifi immediately, without waiting for a refresh.
        assertTrue(wifiManager.isWifiEnabled());

        tab.findViewById(R.id.usage_button).performClick();
        assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted(activity).getAction());
    }

    @Test
    public void xyzTabsShowEventValuesAndDetailsInChosenUnit() {
        // Feet per second squared, so the three acceleration tabs convert m/s² by 3.28084: x = 1
        // gives 3.28 and z = -3 gives -9.84.
        setPref("acceleration_unit", "acceleration_fts");
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION,
                Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ROTATION_VECTOR};
        String[] titles = {"Accelerometer", "Gravity", "Linear Acceleration", "Gyroscope", "Magnetic",
                "Rotation Vector"};
        // Gyroscope and magnetic values keep their units unconverted. Rotation vector has no unit
        // and shows three decimals.
        String[] units = {" ft/s\u00b2", " ft/s\u00b2", " ft/s\u00b2", " rad/s", " \u00b5T", ""};
        String[] x = {"3.28", "3.28", "3.28", "1.00", "1.00", "1.000"};
        String[] z = {"-9.84", "-9.84", "-9.84", "-3.00", "-3.00", "-3.000"};
        // A maximum range of 20 m/s² becomes 65.6167980000 ft/s², shown with ten decimals. The
        // other sensors show 20 unchanged.
        String[] ranges = {"65.6167980000", "65.6167980000", "65.6167980000", "20.0000000000",
                "20.0000000000", "20.0000000000"};
        Sensor[] sensors = new Sensor[types.length];
        for (int i = 0; i < types.length; i++) {
            // Every sensor gets resolution 0.5 and range 20, so any difference in the details
            // comes only from unit conversion.
            sensors[i] = addSensor(types[i], 0.5f, 20f);
        }
        MainActivity activity = TestDevice.launch().get();

        for (int i = 0; i < types.length; i++) {
            View tab = TestDevice.showTab(activity, titles[i]).getView();
            // The event is sent after the tab is shown, and its fields are then read; y (2) is not
            // checked.
            TestDevice.sendSensorEvent(sensors[i], 1f, 2f, -3f);
            assertEquals(titles[i], x[i] + units[i], text(tab, R.id.x_value));
            assertEquals(titles[i], z[i] + units[i], text(tab, R.id.z_value));
            // For the first three, the acceleration tabs, resolution 0.5 × 3.28084 gives
            // 1.6404199500 ft/s². The rest keep 0.5.
            String resolution = i < 3 ? "1.6404199500" : "0.5000000000";
            assertDetails(tab, types[i], resolution + units[i], ranges[i] + units[i]);
        }
    }

    @Test
    public void orientationTabTurnsAccelerometerAndMagnetometerIntoAnglesAndTurnsCompass() {
        // An orientation sensor is added alongside the accelerometer and magnetometer, but only
        // those two receive events.
        TestDevice.addSensor(Sensor.TYPE_ORIENTATION);
        Sensor accelerometer = TestDevice.addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = TestDevice.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        MainActivity activity = TestDevice.launch().get();
        View tab = TestDevice.showTab(activity, "Orientation").getView();

        // This is a 9.81 m/s² gravity vector split over the axes (4.2479² + 4.905² + 7.3575² ≈
        // 9.81²). Together with the field below, it is expected to give -30°, 30° and a 90°
        // azimuth.
        TestDevice.sendSensorEvent(accelerometer, -4.2479f, 4.905f, 7.3575f);
        TestDevice.sendSensorEvent(magnetometer, -15f, 0f, -8.66f);

        assertEquals("-30.0 \u00b0", text(tab, R.id.x_value));
        assertEquals("30.0 \u00b0", text(tab, R.id.y_value));
        assertEquals("90.0 \u00b0", text(tab, R.id.z_value));
        RotateAnimation turn = (RotateAnimation) tab.findViewById(R.id.compass_image).getAnimation();
        // The compass turns to minus the azimuth: 90° is shown, so the rotation is -90°.
        // mToDegrees is read by reflection.
        assertEquals(-90f, (float) ReflectionHelpers.getField(turn, "mToDegrees"), 0.01f);
    }

    @Test
    public void orientationTabRemapsTheAxesForARotatedDisplay() {
        TestDevice.addSensor(Sensor.TYPE_ORIENTATION);
        Sensor accelerometer = TestDevice.addSensor(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = TestDevice.addSensor(Sensor.TYPE_MAGNETIC_FIELD);
        MainActivity activity = TestDevice.launch().get();
        View tab = TestDevice.showTab(activity, "Orientation").getView();
        Display display = activity.getWindowManager().getDefaultDisplay();

        // Lying flat, its top pointing north.
        int[] rotations = {Surface.ROTATION_180, Surface.ROTATION_270};
        // The same pose is expected to read 180° at ROTATION_180 and -90° at ROTATION_270, so the
        // tab must remap its axes for the display rotation.
        String[] azimuths = {"180.0 \u00b0", "-90.0 \u00b0"};
        for (int i = 0; i < rotations.length; i++) {
            shadowOf(display).setRotation(rotations[i]);
            TestDevice.sendSensorEvent(accelerometer, 0f, 0f, 9.81f);
            // Both readings are resent after each rotation change, so the shown azimuth comes from
            // events that arrive under the new rotation.
            TestDevice.sendSensorEvent(magnetometer, 0f, 22f, -40f);
            assertEquals(azimuths[i], text(tab, R.id.z_value));
        }
    }

    @Test
    public void singleValueTabsShowEventInChosenUnitAndDetails() {
        // distance_ft shows proximity in inches: 5.08 cm / 2.54 = 2.0 in.
        setPref("distance_unit", "distance_ft");
        setPref("temperature_unit", "temp_kelvin");
        Sensor proximity = addSensor(Sensor.TYPE_PROXIMITY, 1f, 10f);
        Sensor steps = addSensor(Sensor.TYPE_STEP_COUNTER, 1f, 1000f);
        Sensor light = addSensor(Sensor.TYPE_LIGHT, 0.5f, 1000f);
        // Kelvin is Celsius plus 273, so 25 °C shows as 298.0 K.
        Sensor ambient = addSensor(Sensor.TYPE_AMBIENT_TEMPERATURE, 1f, 80f);
        MainActivity activity = TestDevice.launch().get();

        View tab = TestDevice.showTab(activity, "Proximity").getView();
        TestDevice.sendSensorEvent(proximity, 5.08f);
        assertEquals("2.0 in", text(tab, R.id.proximity_value));
        // A resolution of 1 cm and a range of 10 cm become 0.3937007870 in and 3.9370078700 in.
        assertDetails(tab, Sensor.TYPE_PROXIMITY, "0.3937007870 in", "3.9370078700 in");

        tab = TestDevice.showTab(activity, "Step Counter").getView();
        TestDevice.sendSensorEvent(steps, 1234f);
        assertEquals("1234", text(tab, R.id.step_value));
        // Step counter details have no unit and one decimal, while the count itself shows as a
        // whole number.
        assertDetails(tab, Sensor.TYPE_STEP_COUNTER, "1.0", "1000.0");

        tab = TestDevice.showTab(activity, "Light").getView();
        TestDevice.sendSensorEvent(light, 123.456f);
        // 123.456 lx is rounded to one decimal.
        assertEquals("123.5 lx", text(tab, R.id.illuminance_value));
        assertDetails(tab, Sensor.TYPE_LIGHT, "0.5000000000 lx", "1000.0000000000 lx");

        tab = TestDevice.showTab(activity, "Ambient Temp").getView();
        TestDevice.sendSensorEvent(ambient, 25f);
        assertEquals("298.0 K", text(tab, R.id.ambient_temperature_value));
        // The range of 80 °C becomes 353.0 K, but a resolution of 1 stays "1.0 K", because a
        // resolution is a difference and is not shifted by 273.
        assertDetails(tab, Sensor.TYPE_AMBIENT_TEMPERATURE, "1.0 K", "353.0 K");
    }

    @Test
    public void everySensorTabSharesItsValuesAndDetailsAsText() {
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GRAVITY, Sensor.TYPE_LINEAR_ACCELERATION,
                Sensor.TYPE_GYROSCOPE, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_ROTATION_VECTOR,
                Sensor.TYPE_LIGHT, Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_PROXIMITY,
                Sensor.TYPE_STEP_COUNTER, Sensor.TYPE_ORIENTATION};
        String[] titles = {"Accelerometer", "Gravity", "Linear Acceleration", "Gyroscope", "Magnetic",
                "Rotation Vector", "Light", "Ambient Temp", "Proximity", "Step Counter", "Orientation"};
        Sensor[] sensors = new Sensor[types.length];
        for (int i = 0; i < types.length; i++) {
            sensors[i] = addSensor(types[i], 1f, 10f);
        }
        MainActivity activity = TestDevice.launch().get();

        for (int i = 0; i < titles.length; i++) {
            Fragment tab = TestDevice.showTab(activity, titles[i]);
            // Every sensor gets an event before each share, so tabs built from several sensors,
            // such as orientation, also have values to show.
            for (Sensor sensor : sensors) {
                TestDevice.sendSensorEvent(sensor, 3f, 4f, 12f);
            }
            // The info section's shared text must contain every text in its info_frame.
            assertShownIn(titles[i], share(activity, info(tab)), info(tab).findViewById(R.id.info_frame));
            View details = tab.getView().findViewById(R.id.details_fragment);
            // Tabs without a details section skip the second check.
            if (details != null) {
                assertShownIn(titles[i], share(activity, details), details);
            }
        }
    }

    @Test
    public void adsTabFallsBackToBannerThenShowsLabel() {
        MainActivity activity = TestDevice.launch().get();
        View tab = TestDevice.showTab(activity, "Ads").getView();
        // Idling lets any posted work that settles the ad area run before the checks.
        TestDevice.idle();

        // After idling, only the label is visible; the banner and the progress bar are gone.
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ads_textview).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.adViewbanner).getVisibility());
        assertEquals(View.GONE, tab.findViewById(R.id.progressBar1).getVisibility());
    }
}
