package com.sytenia.sensortoolbox.shots.view;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;

import com.sytenia.sensortoolbox.R;
import com.sytenia.sensortoolbox.sensors.SensorItem;
import com.sytenia.sensortoolbox.sensors.SensorUtils;
import com.sytenia.sensortoolbox.shots.data.ShotRecord;
import com.sytenia.sensortoolbox.shots.data.db.ShotDataSource;

import java.util.ArrayList;
import java.util.List;

public class ShotActivity extends AppCompatActivity {

	private ShotDataSource shotDataSource;
	private SensorItem[] sensorItems;

	public ShotActivity() {
		super();
	}

	/**
	 * initialize the AppBarLayout and Toolbar
	 */
	private void initToolbar(){
		Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar_shots);
		setSupportActionBar(toolbar);
		// The shadow view is shown only on Lollipop and later; on older versions it keeps its
		// layout visibility.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.tool_bar_shadow).setVisibility(View.VISIBLE);
		}
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	private void loadSensorItems(){
		// The extra must be present; a missing list throws NullPointerException at size().
		ArrayList<Integer> sensorTypes = getIntent().getIntegerArrayListExtra("sensor_data_intent");
		// Slot 0 is reserved for the "all" entry, so the passed types shift by one. For example,
		// extra [1, 8] gives [all, type 1, type 8].
		sensorItems = new SensorItem[sensorTypes.size() + 1];
		sensorItems[0] = SensorUtils.createSensorItem(this, Sensor.TYPE_ALL);
		for(int i = 0; i < sensorTypes.size();i++)
			sensorItems[i+1] = SensorUtils.createSensorItem(this,sensorTypes.get(i));
	}

	/**
	 * Apply the required Screen rotation based on a Preference. which ever is showing,
	 * shots activity or main activity
	 */
	private void applyOrientation(){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		// An unset preference counts as false. Both preferences are read only in onCreate, so a
		// change takes effect when the activity is next created.
		if(pref.getBoolean("pref_keep_rotation",false))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	/**
	 * Apply the required Screen state based on a Preference. which ever is showing,
	 * shots activity or main activity
	 */
	private void applyKeepScreenOn(){
		SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(ShotActivity.this);
		if(sharedPref.getBoolean("pref_keep_on", false))
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	/**
	 * returns the list of shots based on a sensor
	 * @param sensorId the target sensor id
	 */
	public List<ShotRecord> getShots(int sensorId){
		return shotDataSource.getShotsBySensor(sensorId);
	}


	/**
	 * share a given string by other fancy apps
	 * @param item the target string
	 */
	public void shareText(String item){
		SensorUtils.shareText(this,item);
	}


	/**
	 * delete a list of item ids
	 * @param itemsIds list of ids to be deleted
	 */
	public void deleteShots(ArrayList<Long> itemsIds){
		shotDataSource.deleteShots(itemsIds);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shots);
		shotDataSource = new ShotDataSource(this);
		// The fragment queries shots from onActivityCreated, which runs before onResume, so the
		// database must already be open here.
		shotDataSource.open();
		loadSensorItems();
		initToolbar();
		// Added after the data source is opened and the sensor items are loaded, because the
		// fragment reads shots through getShots. A recreated activity keeps its restored fragment.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.main_shots, new ShotsFragment()).commit();
		}
		applyOrientation();
		applyKeepScreenOn();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reopens after onStop closed it; on the first start this opens it a second time.
		shotDataSource.open();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with the open in onResume. Database calls made after this and before the next
		// onResume hit a closed database.
		shotDataSource.close();
	}


}
