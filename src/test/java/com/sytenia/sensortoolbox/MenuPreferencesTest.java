/*
 * Sets preferences before the activities are built, then reads back what each screen applied. This
 * covers the keep-on window flag, the fixed or sensor-driven orientation and the bottom padding
 * kept for ads. A separate test taps More apps twice, around installing the store package, and
 * compares the URIs it opens.
 */
package com.sytenia.sensortoolbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.view.View;
import android.view.WindowManager;

import com.sytenia.sensortoolbox.shots.view.ShotActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The options menu and the display preferences, as MainActivity and the screens it starts apply
 * them.
 */
@RunWith(RobolectricTestRunner.class)
public class MenuPreferencesTest {

    private static void setPref(String key, boolean value) {
        TestDevice.prefs().edit().putBoolean(key, value).commit();
    }

    /**
     * Taps More apps and consumes the activity that started, so two calls read two separate
     * intents. The link must be a plain VIEW intent.
     */
    private static String moreAppsUri(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_more_apps);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /**
     * Checks only the keep-screen-on bit of the window flags, then a fixed orientation. The
     * screen's class name labels any failure.
     */
    private static void assertKeptOnAndUnrotated(Activity activity) {
        int flags = activity.getWindow().getAttributes().flags;
        assertEquals(activity.getLocalClassName(), WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(activity.getLocalClassName(), ActivityInfo.SCREEN_ORIENTATION_NOSENSOR,
                activity.getRequestedOrientation());
    }

    @Test
    public void moreAppsOpensStoreSearchWhereStoreIsInstalledElseWebPage() {
        MainActivity activity = TestDevice.launch().get();
        String name = activity.getString(R.string.developer_name);
        // With no store package installed, the link is the developer web address followed by the
        // developer name.
        assertEquals(activity.getString(R.string.developer_uri) + name, moreAppsUri(activity));

        PackageInfo store = new PackageInfo();
        store.packageName = "com.android.vending";
        // Once com.android.vending is known to the package manager, the same running activity
        // switches to a market search for that name. So the choice is made at each tap, not at
        // launch.
        shadowOf(activity.getPackageManager()).installPackage(store);
        assertEquals("market://search?q=pub:" + name, moreAppsUri(activity));
    }

    @Test
    public void keepOnAndKeepRotationApplyToEveryScreenAndDisableAdsDropsPadding() {
        // All three preferences are stored before launch, and the settings and shots screens are
        // built afterwards, so each must read them at creation. With ads disabled, the Light tab
        // leaves no bottom padding on its scroll view.
        setPref("pref_keep_on", true);
        setPref("pref_keep_rotation", true);
        setPref("pref_disable_ads", true);
        TestDevice.addSensor(Sensor.TYPE_LIGHT);
        MainActivity activity = TestDevice.launch().get();
        assertKeptOnAndUnrotated(activity);
        assertEquals(0, TestDevice.showTab(activity, "Light").getView()
                .findViewById(R.id.scrollView).getPaddingBottom());

        assertKeptOnAndUnrotated(Robolectric.buildActivity(SettingsActivity.class).setup().get());
        shadowOf(activity).clickMenuItem(R.id.action_shots);
        Intent shots = shadowOf(activity).getNextStartedActivity();
        // The shots screen is built from the exact intent the menu started.
        assertKeptOnAndUnrotated(Robolectric.buildActivity(ShotActivity.class, shots).setup().get());
    }

    @Test
    public void screensFollowSensorAndKeepAdsPaddingWhenPreferencesAreOff() {
        // Nothing is written to preferences here, so these are the defaults: no keep-on flag,
        // orientation following the sensor, and bottom padding kept.
        TestDevice.addSensor(Sensor.TYPE_LIGHT);
        MainActivity activity = TestDevice.launch().get();
        assertEquals(0, activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        View scroll = TestDevice.showTab(activity, "Light").getView().findViewById(R.id.scrollView);
        assertNotEquals(0, scroll.getPaddingBottom());
    }
}
