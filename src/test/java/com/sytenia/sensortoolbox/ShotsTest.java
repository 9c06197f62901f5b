/*
 * Takes shots from live tabs and follows them into stored rows and the shots screen. takeShot
 * presses a section's shot button and returns the card inserted below it. openShots builds
 * ShotActivity from the intent the menu started. storedShots reads the data source directly, so
 * each check compares views against rows. Tests for SensorUtils items and for ShotConverter's list
 * and date text need no activity.
 */
package com.sytenia.sensortoolbox;

import static com.sytenia.sensortoolbox.TestDevice.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.sytenia.sensortoolbox.sensors.SensorItem;
import com.sytenia.sensortoolbox.sensors.SensorUtils;
import com.sytenia.sensortoolbox.shots.data.ShotRecord;
import com.sytenia.sensortoolbox.shots.data.db.ShotConverter;
import com.sytenia.sensortoolbox.shots.data.db.ShotDataSource;
import com.sytenia.sensortoolbox.shots.view.ShotActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceLocationManager.class)
public class ShotsTest {

    @Test
    public void shotOnTabFreezesValuesIntoCardAndRowAndDeleteRemovesBoth() {
        Sensor accelerometer = TestDevice.addSensor(Sensor.TYPE_ACCELEROMETER);
        MainActivity activity = TestDevice.launch().get();
        LinearLayout content = content(activity, "Accelerometer");
        TestDevice.sendSensorEvent(accelerometer, 1f, 2f, 3f);
        // Sections are counted after the first reading, so the shot's card can be measured as
        // exactly one extra child.
        int sections = content.getChildCount();

        // The shot is taken of child 0, the live section, and its card lands at index 1. The next
        // event (4, 5, 6) updates only the live section, so the card still shows 2.00 and the live
        // one 5.00.
        View card = takeShot(content, 1);
        TestDevice.sendSensorEvent(accelerometer, 4f, 5f, 6f);

        assertEquals(sections + 1, content.getChildCount());
        assertEquals("2.00 m/s²", text(card, R.id.y_value));
        assertEquals("5.00 m/s²", text(content.getChildAt(0), R.id.y_value));
        // The row keeps the reading as three formatted strings under the accelerometer's sensor
        // type. The card's name is the stored time as HH:mm:ss in the default zone.
        List<ShotRecord> rows = storedShots();
        assertEquals(1, rows.size());
        assertEquals(Sensor.TYPE_ACCELEROMETER, rows.get(0).getSensorId());
        assertEquals(Arrays.asList("1.00 m/s²", "2.00 m/s²", "3.00 m/s²"), rows.get(0).getValues());
        assertEquals(new SimpleDateFormat("HH:mm:ss").format(rows.get(0).getDate()), text(card, R.id.shot_name));

        // Deleting from the card removes both the view and the stored row.
        card.findViewById(R.id.delete_button).performClick();
        assertEquals(sections, content.getChildCount());
        assertEquals(0, storedShots().size());
    }

    @Test
    public void shotActivityListsShotsNewestFirstAndSwipeAndDeleteRemoveRows() throws Exception {
        TestDevice.addFeature(PackageManager.FEATURE_LOCATION_GPS);
        MainActivity activity = TestDevice.launch().get();
        View batteryCard = takeShot(content(activity, "Battery"), 1);
        // The short sleep gives the GPS shot a later stored time than the battery shot, so the
        // newest-first order is fixed.
        Thread.sleep(5);
        View gpsCard = takeShot(content(activity, "GPS"), 2);

        ShotActivity shots = openShots(activity).get();
        RecyclerView list = (RecyclerView) shots.findViewById(R.id.shot_list);
        assertEquals(2, list.getChildCount());
        View newest = list.getChildAt(0);
        View oldest = list.getChildAt(1);
        assertEquals(R.drawable.ico_gps_on, iconOf(newest));
        assertEquals(R.drawable.ico_battery_green, iconOf(oldest));
        // A row's name only has to end with the card's time text. Its numbered slots carry the
        // card's own texts: the GPS latitude label first, the GPS altitude third and the battery
        // voltage second.
        assertTrue(text(newest, R.id.shot_name).endsWith(text(gpsCard, R.id.shot_name)));
        assertTrue(text(oldest, R.id.shot_name).endsWith(text(batteryCard, R.id.shot_name)));
        assertEquals(text(gpsCard, R.id.latitude_name), text(newest, R.id.first_name));
        assertEquals(text(gpsCard, R.id.altitude_gps_value), text(newest, R.id.third_value));
        assertEquals(text(batteryCard, R.id.voltage_value), text(oldest, R.id.second_value));

        // Swiping the GPS row away deletes its stored row too. The battery shot that remains is
        // stored with sensor id 300.
        swipe(list, newest);
        assertEquals(1, list.getChildCount());
        assertEquals(R.drawable.ico_battery_green, iconOf(list.getChildAt(0)));
        List<ShotRecord> rows = storedShots();
        assertEquals(1, rows.size());
        assertEquals(300, rows.get(0).getSensorId());

        // A second tap while the row is being removed deletes nothing more.
        View delete = list.getChildAt(0).findViewById(R.id.delete_button);
        delete.performClick();
        delete.performClick();
        // A second of looper time lets the removal finish. With no shots left, the empty layout is
        // shown and the list hidden.
        TestDevice.idleFor(1000);
        assertEquals(0, storedShots().size());
        assertEquals(View.VISIBLE, shots.findViewById(R.id.empty_shot_layout).getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void shotActivityShowsEmptyViewWithNoShotsAndKeepsOneListWhenRecreated() {
        ActivityController<ShotActivity> controller = openShots(TestDevice.launch().get());
        // Recreating must reuse the list fragment rather than add a second one. The empty layout
        // still shows because no shot was taken.
        controller.recreate();
        TestDevice.idle();
        ShotActivity shots = controller.get();

        assertEquals(1, shots.getSupportFragmentManager().getFragments().size());
        assertEquals(View.VISIBLE, shots.findViewById(R.id.empty_shot_layout).getVisibility());
        assertEquals(View.GONE, shots.findViewById(R.id.shot_list).getVisibility());
    }

    @Test
    public void sensorItemsTakeTheTitleAndIconOfTheirOwnType() {
        // Types and titles are paired by index. The icon is checked against SensorUtils' own
        // mapping rather than a fixed drawable, and a gyroscope item gets no title.
        int[] types = {Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_LIGHT, Sensor.TYPE_PRESSURE, Sensor.TYPE_PROXIMITY,
                Sensor.TYPE_LINEAR_ACCELERATION, Sensor.TYPE_ROTATION_VECTOR, Sensor.TYPE_RELATIVE_HUMIDITY,
                Sensor.TYPE_AMBIENT_TEMPERATURE, Sensor.TYPE_STEP_COUNTER};
        int[] titles = {R.string.title_magnetic, R.string.title_light, R.string.title_pressure,
                R.string.title_proximity, R.string.title_linear_acceleration, R.string.title_rotation_vector,
                R.string.title_relative_humidity, R.string.title_ambient_temperature, R.string.title_step_counter};
        for (int i = 0; i < types.length; i++) {
            SensorItem item = SensorUtils.createSensorItem(TestDevice.app(), types[i]);
            assertEquals(TestDevice.app().getString(titles[i]), item.getTitle());
            assertEquals(SensorUtils.iconForSensorType(types[i]), item.getIconRes());
        }
        assertNull(SensorUtils.createSensorItem(TestDevice.app(), Sensor.TYPE_GYROSCOPE).getTitle());
    }

    @Test
    public void converterKeepsListTextWholeAndDatesRoundTripAndSortAsTime() {
        // The entries hold commas, quotes, degree and minute marks and an empty string. All must
        // come back whole and in order from a join followed by a parse.
        List<String> list = Arrays.asList("1.00 m/s²", "a, b", "say \"hi\"", "12° 20' 44''", "");
        assertEquals(list, ShotConverter.parseList(ShotConverter.joinList(list)));

        Date date = new Date(1262303999123L);
        // Date equality means the round trip keeps the milliseconds.
        assertEquals(date, ShotConverter.parseDate(ShotConverter.formatDate(date)));

        TimeZone zone = TimeZone.getDefault();
        // On the last pair the New York wall clock runs back, so formatted text must order by
        // instant rather than by local clock time. Adjacent pairs are compared as plain strings,
        // and the default zone is restored in finally so later tests keep theirs.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // 01:30 EDT then 01:15 EST, 9:00 then 10:00, 2009 then 2010, in time order.
            String[] instants = {"2009-12-31T09:00:00Z", "2009-12-31T10:00:00Z", "2010-01-01T00:00:00Z",
                    "2021-11-07T05:30:00Z", "2021-11-07T06:15:00Z"};
            for (int i = 1; i < instants.length; i++) {
                String earlier = ShotConverter.formatDate(Date.from(Instant.parse(instants[i - 1])));
                String later = ShotConverter.formatDate(Date.from(Instant.parse(instants[i])));
                assertTrue(earlier + " < " + later, earlier.compareTo(later) < 0);
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /**
     * Opens the tab and returns its section list.
     */
    private static LinearLayout content(MainActivity activity, String tab) {
        return (LinearLayout) TestDevice.showTab(activity, tab).getView().findViewById(R.id.main_linear);
    }

    /**
     * Presses the shot button of the info section just above cardIndex and returns the card put there.
     */
    private static View takeShot(LinearLayout content, int cardIndex) {
        // For example, cardIndex 2 presses the button in child 1 and returns child 2. Idling lets
        // the new card be added before it is read.
        content.getChildAt(cardIndex - 1).findViewById(R.id.shot_button).performClick();
        TestDevice.idle();
        return content.getChildAt(cardIndex);
    }

    /**
     * The controller is taken through setup to a resumed ShotActivity, then the looper is idled so
     * the list has loaded.
     */
    private static ActivityController<ShotActivity> openShots(MainActivity activity) {
        shadowOf(activity).clickMenuItem(R.id.action_shots);
        ActivityController<ShotActivity> shots = Robolectric.buildActivity(ShotActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        TestDevice.idle();
        return shots;
    }

    /**
     * Drags the row rightwards across the list, as a finger would, and lets the swipe finish.
     */
    private static void swipe(RecyclerView list, View row) {
        // The drag starts at x = 10 on the row's vertical centre and makes ten moves 10 ms apart,
        // each a tenth of the list width further. For a width of 1000 they run 110, 210, … 1010,
        // and the lift comes at 10 + width after 110 ms.
        long down = SystemClock.uptimeMillis();
        float y = row.getTop() + row.getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    10 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP,
                10 + list.getWidth(), y, 0));
        TestDevice.idleFor(1000);
    }

    private static List<ShotRecord> storedShots() {
        // Opens its own data source, reads and closes it, so each call sees the rows stored at
        // that moment. The rows returned for -1 are what these tests count.
        ShotDataSource store = new ShotDataSource(TestDevice.app());
        store.open();
        List<ShotRecord> shots = store.getShotsBySensor(-1);
        store.close();
        return shots;
    }

    private static int iconOf(View row) {
        // The shadow of the row's drawable reports the resource id it was loaded from, so icons
        // compare as drawable ids.
        return shadowOf(((ImageView) row.findViewById(R.id.image_sensor)).getDrawable()).getCreatedFromResId();
    }
}
