/*
 * Robolectric tests that start MainActivity and follow one feature each across activities and
 * lifecycle steps. The features are the sensor sampling window, the GPS tab (permission, fix,
 * satellites and provider state), unit choices made in SettingsActivity, and the privacy policy
 * links. DeviceLocationManager is installed as the LocationManager shadow so satellites can be
 * pushed to the GPS tab. Helpers at the end send GPS fixes, open Settings from the toolbar menu in
 * activity lifecycle order, and pick entries in the preference list dialogs.
 */
package com.sytenia.sensortoolbox;

import static com.sytenia.sensortoolbox.TestDevice.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.Preference;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The joins of issue 7, each from the app's own start: the sampling window, the GPS tab's
 * listeners, the unit rows in Settings and the policy links.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLocationManager.class)
public class JoinsTest {

    /**
     * Keys of the unit ListPreferences, matched by index with SECOND_VALUES.
     */
    private static final String[] UNIT_KEYS = {"temperature_unit", "acceleration_unit",
            "distance_unit", "pressure_unit", "angle_unit", "location_unit"};
    /**
     * The second value of each row above, none of them the default.
     */
    private static final String[] SECOND_VALUES = {"temp_fahrenheit", "acceleration_fts",
            "distance_ft", "pressure_mmhg", "angle_rad", "location_dms"};

    @Test
    public void samplingWindowOpensAt3sClosesAt8sAndAStartWhileOpenResetsIt() {
        // Times are measured from before the launch, so "open@3000" means three seconds of looper
        // time after launch.
        final long t0 = SystemClock.uptimeMillis();
        ActivityController<MainActivity> main = TestDevice.launch();
        // Added after the launch: callbacks and state left by earlier tests stay in the static
        // monitor, and only what follows this launch is recorded.
        final List<String> events = new ArrayList<>();
        SensorMonitor.addCallback(new SensorMonitor.SensorCallback() {
            @Override
            public void onWindowOpen() {
                events.add("open@" + (SystemClock.uptimeMillis() - t0));
            }

            @Override
            public void onWindowClose() {
                events.add("close@" + (SystemClock.uptimeMillis() - t0));
            }

            @Override
            public void onWindowReset() {
                events.add("reset@" + (SystemClock.uptimeMillis() - t0));
            }
        });

        // After four seconds the window has opened at 3000 but not yet closed when the activity is
        // stopped.
        TestDevice.idleFor(4000);
        main.pause().stop();
        // restart is read after stop and before start, so the reset and the new window are timed
        // from it.
        long restart = SystemClock.uptimeMillis() - t0;
        main.start().resume();
        // Ten seconds is enough for the new window to open at restart + 3000 and close at restart
        // + 8000, so it stays open for five seconds.
        TestDevice.idleFor(10000);

        // No close follows the first open, because the restart resets the open window instead.
        assertEquals(Arrays.asList("open@3000", "reset@" + restart, "open@" + (restart + 3000),
                "close@" + (restart + 8000)), events);
    }

    @Test
    public void gpsTabAsksForLocationPermissionAndRegistersOnlyOnceItIsGranted() {
        LocationManager lm = gpsDevice();
        // The permission is denied after gpsDevice, which grants it; in the other order it would
        // stay granted.
        shadowOf(TestDevice.app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ActivityController<MainActivity> main = TestDevice.launch();
        Fragment gps = TestDevice.showTab(main.get(), "GPS");

        assertEquals(Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION),
                Arrays.asList(shadowOf(main.get()).getLastRequestedPermission().requestedPermissions));
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());

        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // After the grant, a pause and resume must be enough for the tab to register for location
        // updates.
        main.pause().resume();
        sendFix(lm, -33.8688, 151.2093, 58.4);
        // Latitude and longitude show six decimals with a degree sign, and an altitude of 58.4
        // rounds to "58 m".
        assertEquals(Arrays.asList("-33.868800°", "151.209300°", "58 m"), gpsValues(gps));
    }

    @Test
    public void gpsFixShowsInDegreesThenInDmsAfterTheLocationUnitIsChangedInSettings() {
        LocationManager lm = gpsDevice();
        ActivityController<MainActivity> main = TestDevice.launch();
        Fragment gps = TestDevice.showTab(main.get(), "GPS");

        sendFix(lm, -33.8688, 151.2093, 58.4);
        assertEquals(Arrays.asList("-33.868800°", "151.209300°", "58 m"), gpsValues(gps));
        // Without Google Maps installed the tab has no Maps button.
        assertNull(gps.getView().findViewById(R.id.usage_button));

        ActivityController<SettingsActivity> settings = openSettings(main);
        // Picks entry 1 of the location unit list, which is location_dms in SECOND_VALUES.
        choose(settingsFragment(settings.get()), "location_unit", 1);
        // Leaves Settings and brings MainActivity back before the next fix, as a user returning
        // with Back would.
        settings.pause().stop().destroy();
        main.start().resume();
        TestDevice.idle();

        sendFix(lm, -33.8688, 151.2093, 58.4);
        // -33.8688° is 33° + 0.8688 × 60 = 52.128', then 0.128 × 60 = 7.68'', shown truncated as
        // 33° 52' 7'' with a "- " prefix. Likewise 151.2093° gives 12.558' and 33.48'', so it
        // shows as " 151° 12' 33''" with a leading space for a positive value.
        assertEquals(Arrays.asList("- 33° 52' 7''", " 151° 12' 33''", "58 m"), gpsValues(gps));
    }

    @Test
    public void gpsStatusCountsUsedOverTotalSatellitesAndShowsDisabledWithTheProviderOff() {
        LocationManager lm = gpsDevice();
        ActivityController<MainActivity> main = TestDevice.launch();
        Fragment gps = TestDevice.showTab(main.get(), "GPS");

        DeviceLocationManager device = Shadow.extract(lm);
        // Five satellites with the first three in the fix, so the title reads used over total:
        // 3/5.
        device.sendSatellites(3, 42f, 35f, 18f, 9f, 0f);
        assertEquals("3/5", text(gps, R.id.graph_right_title));
        assertEquals("Enabled", text(gps, R.id.gps_value));

        // Turning the provider off is checked after a pause and resume; the tab must then show
        // Disabled and clear the values to "--".
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        main.pause().resume();
        assertEquals("Disabled", text(gps, R.id.gps_value));
        assertEquals(Arrays.asList("--", "--", "--"), gpsValues(gps));
    }

    @Test
    public void gpsButtonsOpenLocationSettingsAndGoogleMapsAtTheFixWhereMapsIsInstalled() {
        LocationManager lm = gpsDevice();
        PackageInfo maps = new PackageInfo();
        maps.packageName = "com.google.android.apps.maps";
        // Installing the Maps package is what gives the tab its Maps button, unlike the test
        // above.
        shadowOf(TestDevice.app().getPackageManager()).installPackage(maps);
        MainActivity activity = TestDevice.launch().get();
        Fragment gps = TestDevice.showTab(activity, "GPS");
        sendFix(lm, 48.5, 2.25, 35);

        gps.getView().findViewById(R.id.location_preferences_button).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
                shadowOf(activity).getNextStartedActivity().getAction());
        gps.getView().findViewById(R.id.usage_button).performClick();
        Intent toMaps = shadowOf(activity).getNextStartedActivity();
        assertEquals(maps.packageName, toMaps.getComponent().getPackageName());
        // The query carries the fix's latitude and longitude exactly as sent, followed by a label.
        assertEquals("http://maps.google.com/maps?q=loc:48.5,2.25 (My position)", toMaps.getDataString());
    }

    @Test
    public void unitRowsShowTheirStoredLabelAndAChoiceUpdatesSummaryAndStore() {
        // Every unit row is stored with its second value before launch, so its summary must come
        // from the store rather than a default.
        SharedPreferences.Editor stored = prefs().edit();
        for (int i = 0; i < UNIT_KEYS.length; i++) {
            stored.putString(UNIT_KEYS[i], SECOND_VALUES[i]);
        }
        stored.commit();
        ActivityController<MainActivity> main = TestDevice.launch();
        SettingsFragment fragment = settingsFragment(openSettings(main).get());

        for (String key : UNIT_KEYS) {
            ListPreference row = (ListPreference) fragment.findPreference(key);
            // The summary shows the entry label, not the stored value.
            assertEquals(key, row.getEntries()[1], row.getSummary());
            choose(fragment, key, 0);
            assertEquals(key, row.getEntries()[0], row.getSummary());
            // The choice is stored as the entry value and read back from the same preferences.
            assertEquals(key, row.getEntryValues()[0], prefs().getString(key, null));
        }
    }

    @Test
    public void privacyRowStartsPolicyWhoseLinksOpenTheBrowserOrToastWithoutOne() {
        ActivityController<MainActivity> main = TestDevice.launch();
        SettingsActivity settings = openSettings(main).get();
        SettingsFragment fragment = settingsFragment(settings);
        Preference privacy = null;
        for (int i = 0; i < fragment.getPreferenceScreen().getPreferenceCount(); i++) {
            Preference row = fragment.getPreferenceScreen().getPreference(i);
            // The privacy row is found by comparing each row's title with the privacy_policy
            // string.
            if (settings.getString(R.string.privacy_policy).contentEquals(row.getTitle())) {
                privacy = row;
            }
        }
        clickRow(fragment, privacy);
        Intent toPolicy = shadowOf(settings).getNextStartedActivity();
        assertEquals(Policy.class.getName(), toPolicy.getComponent().getClassName());
        // Policy is built from the intent the row started, and setup runs it through to resumed.
        Policy policy = Robolectric.buildActivity(Policy.class, toPolicy).setup().get();

        int[] links = {R.id.firebase_link, R.id.play_services_link, R.id.admob_links};
        String[] urls = {"https://firebase.google.com/policies/analytics/",
                "https://policies.google.com/privacy",
                "https://support.google.com/admob/answer/6128543?hl=en"};
        for (int i = 0; i < links.length; i++) {
            policy.findViewById(links[i]).performClick();
            Intent browse = shadowOf(policy).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browse.getAction());
            assertEquals(urls[i], browse.getDataString());
        }
        // While a browser resolves, clicking the links shows no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        // No activity resolves ACTION_VIEW here, so startActivity throws as on a device without a
        // browser.
        shadowOf(TestDevice.app()).checkActivities(true);
        for (int i = 0; i < links.length; i++) {
            policy.findViewById(links[i]).performClick();
            // Each failing click adds exactly one toast.
            assertEquals(i + 1, ShadowToast.shownToastCount());
        }
        // None of the failing clicks started an activity.
        assertNull(shadowOf(policy).getNextStartedActivity());
    }

    private static LocationManager gpsDevice() {
        TestDevice.addFeature(PackageManager.FEATURE_LOCATION_GPS);
        // Grants fine location so the GPS tab can register at once; a test that wants the
        // permission denied must deny it after this call.
        shadowOf(TestDevice.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) TestDevice.app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled, so the tab starts in the Enabled state.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    private static void sendFix(LocationManager lm, double latitude, double longitude, double altitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAltitude(altitude);
        // The fix is stamped with the current wall clock and elapsed clock. The main looper is
        // then idled so any work the fix posted runs before the caller reads the views.
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        TestDevice.idle();
    }

    private static String text(Fragment fragment, int id) {
        return TestDevice.text(fragment.getView(), id);
    }

    private static List<String> gpsValues(Fragment gps) {
        return Arrays.asList(text(gps, R.id.latitude_value), text(gps, R.id.longitude_value),
                text(gps, R.id.altitude_gps_value));
    }

    /**
     * Taps Settings in the toolbar menu; MainActivity goes to the background behind it.
     */
    private static ActivityController<SettingsActivity> openSettings(ActivityController<MainActivity> main) {
        shadowOf(main.get()).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        // Pausing before building Settings and stopping after it follows the order Android uses
        // when one activity opens over another.
        main.pause();
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        main.stop();
        TestDevice.idle();
        return settings;
    }

    private static SettingsFragment settingsFragment(SettingsActivity settings) {
        return (SettingsFragment) settings.getFragmentManager().findFragmentById(R.id.main_settings);
    }

    private static void clickRow(SettingsFragment fragment, Preference row) {
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity, and the click uses the row's position and id as a tap
            // would; if no row matches, nothing is clicked.
            if (adapter.getItem(i) == row) {
                list.performItemClick(null, i, adapter.getItemId(i));
            }
        }
        TestDevice.idle();
    }

    /**
     * Taps the row, then the entry at index in its list dialog.
     */
    private static void choose(SettingsFragment fragment, String key, int index) {
        clickRow(fragment, fragment.findPreference(key));
        // The list dialog is the latest alert dialog the click opened; clickOnItem picks the entry
        // at that index.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(dialog).clickOnItem(index);
        TestDevice.idle();
    }
}
