/*
 * Gathers static helpers that every test here uses against Robolectric's application and shadows.
 * Setup helpers (setBattery, addFeature, addSensor, prefs) must run before launch, because the
 * activity reads them as it is created. After launch, showTab, sendSensorEvent and the idle
 * helpers drive the main looper, which Robolectric keeps paused. Nothing posted to it runs until
 * idle or idleFor is called.
 */
package com.sytenia.sensortoolbox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;

/**
 * Stands in for the device under the app: its battery broadcast, features and sensors, and the
 * user who launches MainActivity and opens its tabs.
 */
public final class TestDevice {

    private TestDevice() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The sticky ACTION_BATTERY_CHANGED broadcast that a device keeps for the battery tab.
     */
    public static void setBattery(int level, int voltage, int temperature, int status, int plugged, int health) {
        // The scale is fixed at 100, so the level reads directly as a percentage. The broadcast is
        // sticky, so a receiver registered later, including launch's check, gets it at once.
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        intent.putExtra(BatteryManager.EXTRA_HEALTH, health);
        intent.putExtra(BatteryManager.EXTRA_TECHNOLOGY, "Li-ion");
        app().sendStickyBroadcast(intent);
    }

    /**
     * The default preferences, where Settings keeps what the user chose.
     */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app());
    }

    /**
     * The text the TextView with this id under root shows.
     */
    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static SensorManager sensorManager() {
        return (SensorManager) app().getSystemService(Context.SENSOR_SERVICE);
    }

    public static Sensor addSensor(int type) {
        // The instance is registered with the shadow sensor manager, so the app finds it when it
        // asks for a sensor of this type.
        Sensor sensor = ShadowSensor.newInstance(type);
        shadowOf(sensorManager()).addSensor(sensor);
        return sensor;
    }

    public static void addFeature(String feature) {
        shadowOf(app().getPackageManager()).setSystemFeature(feature, true);
    }

    public static void sendSensorEvent(Sensor sensor, float... values) {
        // The event reaches every listener currently registered with the sensor manager, stamped
        // with the current nanosecond time. Idling afterwards runs whatever the listeners posted
        // to the main thread.
        shadowOf(sensorManager()).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build());
        idle();
    }

    /**
     * Launches MainActivity as the launcher does, with a battery at 50 % unless the test set one.
     */
    public static ActivityController<MainActivity> launch() {
        // Registering a null receiver returns the current sticky battery intent without listening,
        // or null when none was sent. So a battery set earlier by the test is kept.
        if (app().registerReceiver(null, new android.content.IntentFilter(Intent.ACTION_BATTERY_CHANGED)) == null) {
            setBattery(50, 4000, 250, BatteryManager.BATTERY_STATUS_DISCHARGING, 0, BatteryManager.BATTERY_HEALTH_GOOD);
        }
        // setup takes the activity through create, start, resume and visible, and idling then runs
        // the work it posted.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller;
    }

    public static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.viewpager);
    }

    /**
     * Opens the tab with this title, as a tap on it would, and returns its fragment.
     */
    public static Fragment showTab(MainActivity activity, String title) {
        ViewPager pager = pager(activity);
        FragmentPagerAdapter adapter = (FragmentPagerAdapter) pager.getAdapter();
        // Titles are matched by content, since page titles are CharSequences. An unknown title
        // fails the test instead of returning null.
        for (int i = 0; i < adapter.getCount(); i++) {
            if (title.contentEquals(adapter.getPageTitle(i))) {
                pager.setCurrentItem(i);
                idle();
                return adapter.getItem(i);
            }
        }
        throw new AssertionError("no tab " + title);
    }

    public static void idle() {
        // Runs only tasks already due on the paused main looper. Delayed tasks such as graph ticks
        // and swipe animations need idleFor, which moves the looper clock forward and runs what
        // falls due.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
