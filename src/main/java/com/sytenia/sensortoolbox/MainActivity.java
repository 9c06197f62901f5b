/*
 * Main screen of the app. It opens the shot store, builds one tab per available data source and
 * exposes shot saving, deleting and text sharing. onCreate opens the store before building the
 * tabs, sets the SensorMonitor sampling window by platform version and registers a callback.
 * onDestroy removes that callback and then closes the store. onStart starts and initializes
 * SensorMonitor each time the activity becomes visible. The keep-screen-on and fixed-orientation
 * preferences are read from the default shared preferences at the end of onCreate. The options
 * menu opens settings, a store page or the shot screen.
 */
package com.sytenia.sensortoolbox;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import com.sytenia.sensortoolbox.fragments.AccelerometerFragment;
import com.sytenia.sensortoolbox.fragments.AdsFragment;
import com.sytenia.sensortoolbox.fragments.AmbientTemperatureFragment;
import com.sytenia.sensortoolbox.fragments.BatteryFragment;
import com.sytenia.sensortoolbox.fragments.GpsFragment;
import com.sytenia.sensortoolbox.fragments.GravityFragment;
import com.sytenia.sensortoolbox.fragments.GyroscopeFragment;
import com.sytenia.sensortoolbox.fragments.LightFragment;
import com.sytenia.sensortoolbox.fragments.LinearAccelerationFragment;
import com.sytenia.sensortoolbox.fragments.MagnetometerFragment;
import com.sytenia.sensortoolbox.fragments.OrientationFragment;
import com.sytenia.sensortoolbox.fragments.ProximityFragment;
import com.sytenia.sensortoolbox.fragments.RotationVectorFragment;
import com.sytenia.sensortoolbox.fragments.StepCounterFragment;
import com.sytenia.sensortoolbox.fragments.WifiFragment;
import com.sytenia.sensortoolbox.sensors.SensorItem;
import com.sytenia.sensortoolbox.sensors.SensorUtils;
import com.sytenia.sensortoolbox.shots.data.ShotRecord;
import com.sytenia.sensortoolbox.shots.data.db.ShotDataSource;
import com.sytenia.sensortoolbox.shots.view.ShotActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity
{
	/**
	 * Opened in onCreate and closed in onDestroy; saveShot and deleteShots work only between those
	 * two calls.
	 */
	private ShotDataSource shotStore;
	/**
	 * Insertion-ordered map passed to SensorUtils.getTypeIds to build the id list sent with the
	 * shot screen intent.
	 */
	private LinkedHashMap<Integer, SensorItem> sensorData = new LinkedHashMap<>();
	private SensorManager sensorManager;
	private ViewPager viewPager;
	private TabLayout tabLayout;
	private Toolbar toolbar;
	/**
	 * Kept in a field so that onDestroy removes the same callback instance that onCreate
	 * registered.
	 */
	private SensorMonitor.SensorCallback monitorCallback;

	/**
	 * Reads "pref_keep_on", which is false when absent. Both branches set the flag explicitly, so
	 * the window matches the stored value whatever its state was before.
	 */
	private void applyKeepScreenOn()
	{
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
		boolean on = sharedPref.getBoolean("pref_keep_on", false);
		if (on)
		{
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	/**
	 * Tab order is fixed: Battery comes first, then GPS and WiFi if the device reports those
	 * features. Each sensor tab follows only when getDefaultSensor returns a sensor for its type,
	 * and Ads comes last. Example: a device without a gyroscope or light sensor gets no tabs for
	 * them, and the later tabs shift left.
	 */
	private void setupViewPager(ViewPager viewPager)
	{
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		PackageManager packageManager = getPackageManager();
		SensorPagerAdapter adapter = new SensorPagerAdapter(getSupportFragmentManager());
		adapter.addFragment(new BatteryFragment(), "Battery");
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS))
		{
			adapter.addFragment(new GpsFragment(),"GPS");
		}
		if (packageManager.hasSystemFeature(PackageManager.FEATURE_WIFI))
		{
			adapter.addFragment(new WifiFragment(),"WiFi");
		}
		if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)
		{
			adapter.addFragment(new AccelerometerFragment(), "Accelerometer");
		}
		if (sensorManager.getDefaultSensor(Sensor.TYPE_AMBIENT_TEMPERATURE) != null)
		{
			adapter.addFragment(new AmbientTemperatureFragment(), "Ambient Temp");
		}
		if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null)
		{
			adapter.addFragment(new GyroscopeFragment(), "Gyroscope");
		}
		if (sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT) != null)
		{
			adapter.addFragment(new LightFragment(), "Light");
		}
		if (sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY) != null)
		{
			adapter.addFragment(new ProximityFragment(), "Proximity");
		}
		if (sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null)
		{
			adapter.addFragment(new MagnetometerFragment(), "Magnetic");
		}
		if (sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY) != null)
		{
			adapter.addFragment(new GravityFragment(), "Gravity");
		}
		if (sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR) != null)
		{
			adapter.addFragment(new RotationVectorFragment(), "Rotation Vector");
		}
		if (sensorManager.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION) != null)
		{
			adapter.addFragment(new LinearAccelerationFragment(), "Linear Acceleration");
		}
		if (sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION) != null)
		{
			adapter.addFragment(new OrientationFragment(), "Orientation");
		}
		if (sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER) != null)
		{
			adapter.addFragment(new StepCounterFragment(), "Step Counter");
		}
		adapter.addFragment(new AdsFragment(), "Ads");
		// The adapter is attached only after every fragment has been added, because getCount reads
		// the current list size.
		viewPager.setAdapter(adapter);
	}
	/**
	 * When "pref_keep_rotation" is true, NOSENSOR locks the orientation; when it is false or
	 * absent, the sensor is allowed to rotate the screen.
	 */
	private void applyOrientation(){
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("pref_keep_rotation", false))
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		}
		else
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	}

	/**
	 * fragments and titles are parallel lists. addFragment appends to both, so index i in one
	 * matches index i in the other, and getItem and getPageTitle rely on that.
	 */
	class SensorPagerAdapter extends FragmentPagerAdapter
	{

		private final List<Fragment> fragments = new ArrayList<>();
		private final List<String> titles = new ArrayList<>();

		public SensorPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		@Override
		public Fragment getItem(int position)
		{
			return fragments.get(position);
		}

		public void addFragment(Fragment fragment, String title)
		{
			fragments.add(fragment);
			titles.add(title);
		}

		@Override
		public int getCount()
		{
			return fragments.size();
		}

		@Override
		public CharSequence getPageTitle(int position)
		{
			return titles.get(position);
		}
	}

	/**
	 * Returns whatever insertShot returns for the record; shotStore must already be open, which
	 * onCreate ensures.
	 */
	public long saveShot(ShotRecord shot)
	{
		return shotStore.insertShot(shot);
	}

	public void shareText(String text)
	{
		SensorUtils.shareText(this, text);
	}

	/**
	 * Passes the id list to shotStore.deleteShots; the store must already be open.
	 */
	public void deleteShots(ArrayList<Long> ids)
	{
		shotStore.deleteShots(ids);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// Opened before any tab can call saveShot or deleteShots.
		shotStore = new ShotDataSource(this);
		shotStore.open();

		//Toolbar will now take on default Actionbar characteristics
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Setup ViewPager for tabs
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		setupViewPager(viewPager);

		// TabLayout init and load pager
		tabLayout = (TabLayout) findViewById(R.id.tabs);
		// Must follow setupViewPager, because the tabs are built from the adapter's count and page
		// titles.
		tabLayout.setupWithViewPager(viewPager);

		// sampling window based on API version
		if(android.os.Build.VERSION.SDK_INT==android.os.Build.VERSION_CODES.KITKAT) {
			// KitKat and Lollipop both use (3, 7), N uses (4, 9) and every other version uses (3,
			// 8). The checks test exact equality with SDK_INT, so any version between these also
			// falls to the last branch.
			SensorMonitor.setSamplingWindow(new SensorMonitor.SamplingWindow(3,7));
		} else if (android.os.Build.VERSION.SDK_INT==android.os.Build.VERSION_CODES.LOLLIPOP) {
			SensorMonitor.setSamplingWindow(new SensorMonitor.SamplingWindow(3,7));
		} else if(android.os.Build.VERSION.SDK_INT==android.os.Build.VERSION_CODES.N) {
			SensorMonitor.setSamplingWindow(new SensorMonitor.SamplingWindow(4,9));
		} else {
			SensorMonitor.setSamplingWindow(new SensorMonitor.SamplingWindow(3,8));
		}
		monitorCallback = new SensorMonitor.SensorCallback() {
			@Override
			public void onWindowOpen() {
			}
			@Override
			public void onWindowClose() {
			}
			@Override
			public void onWindowReset() {
			}
		};
		SensorMonitor.addCallback(monitorCallback);

		// Both preferences are read only here, so a value changed in settings shows on this screen
		// at the next onCreate.
		applyKeepScreenOn();
		applyOrientation();
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases what onCreate took, so a recreated activity leaves no callback or connection.
		SensorMonitor.removeCallback(monitorCallback);
		shotStore.close();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// One Intent is built up front and filled in only by the branch that uses it.
		Intent intent = new Intent();
		if (id == R.id.action_settings)
		{
			intent.setClass(this, SettingsActivity.class);
			// The settings branch returns true at once. The store and shots branches fall through
			// to the superclass call, whose result is returned.
			startActivityForResult(intent, 1);
			return true;
		}
		else if (id == R.id.action_more_apps)
		{
			SensorUtils.openDeveloperStore(this);
		} else if (id == R.id.action_shots) {
			// The id list travels under the key "sensor_data_intent"; the same key is needed to
			// read it back from the intent.
			intent.putIntegerArrayListExtra("sensor_data_intent", SensorUtils.getTypeIds(sensorData));
			intent.setClass(this, ShotActivity.class);
			startActivity(intent);
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// start is called before initialize, and both run on every onStart, not only on first
		// creation.
		SensorMonitor.start(this);
		SensorMonitor.initialize(this);
	}
}
