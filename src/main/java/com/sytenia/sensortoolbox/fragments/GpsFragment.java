/*
 * Shows live GPS readings in a fragment: position and altitude text, whether GPS is enabled,
 * satellite counts, and a 12-bar chart of the signal-to-noise ratio of satellites used in the fix.
 * onActivityCreated builds the sections, and onResume then gets the LocationManager, creates the
 * listener and registers it and the status listener, provided GPS is enabled and fine-location
 * permission is granted. Each location update passes through isBetterLocation into lastLocation
 * and refreshes the text views and the latitude/longitude fields that the maps button reads.
 * onPause unregisters both listeners using the manager set in onResume, so onResume must have run
 * first.
 */
package com.sytenia.sensortoolbox.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.a.chart.BarSeries;
import com.a.chart.ChartSeries;
import com.a.chart.ChartSeries.SeriesStyle;
import com.a.chart.DataPoint;
import com.a.chart.GraphSeries;
import com.a.chart.PointIndexer;
import com.graph.chart.data.GraphDataPoint;
import com.sytenia.sensortoolbox.R;
import com.sytenia.sensortoolbox.fragments.common.UnitFormatter;
import com.sytenia.sensortoolbox.sensors.SensorUtils;
import com.sytenia.sensortoolbox.shots.data.ShotRecord;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class GpsFragment extends BaseSensorFragment implements GpsStatus.Listener {

	/**
	 * These three views are assigned in createMainView; updateViews and shotToText need that to
	 * have happened.
	 */
	private TextView latitudeView;
	private TextView longitudeView;
	private TextView altitudeView;
	private ImageView gpsImage;
	private TextView gpsStatusView;
	private ChartSeries placeholderSeries;
	/**
	 * Last position shown by updateViews, used to build the maps link; both stay 0.0 until the
	 * first location update.
	 */
	private double longitude;
	private double latitude;
	RelativeLayout graphLayout;
	/**
	 * Best fix seen so far, as judged by isBetterLocation; null until the first update arrives.
	 */
	private Location lastLocation = null;
	LocationManager locationManager;
	LocationListener locationListener;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);

		contentLayout = (LinearLayout) getView().findViewById(R.id.main_linear);
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.setMargins(0, 12, 0, 0);

		// Sections are appended to contentLayout in call order, so this order sets their vertical
		// order on screen.
		addInfoView(lparams, inflater);
		addInfoSection(lparams, inflater);
		// The settings button is looked up in the activity's views, not added to contentLayout, so
		// it takes no layout params.
		bindSettingsButton();
		addGoogleMapsButton(lparams, inflater);
		addGraphSection(lparams, inflater);

		TextView infoName = (TextView) contentLayout.findViewById(R.id.info_name);

		infoName.setText(getString(R.string.gps_data));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater
				.inflate(R.layout.common_fragment, container, false);
		return view;
	}

    /**
     * Null-safe equality: two nulls are equal, and a null never equals a non-null string.
     */
    private boolean equalStrings(String s1, String s2) {
        return (s1 == null ? s2 == null : s1.equals(s2));
    }

	private void bindSettingsButton() {
		ImageButton button = (ImageButton) getActivity().findViewById(
                R.id.location_preferences_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLocationSettings();
			}
		});
	}

	/**
	 * The button is added only when the maps package is installed; otherwise this section is left
	 * out of the layout.
	 */
	private void addGoogleMapsButton(LinearLayout.LayoutParams lparams,
			LayoutInflater inflater) {
		final Context context = getActivity().getApplicationContext();

		if (SensorUtils.isPackageInstalled(context, "com.google.android.apps.maps")) {
			RelativeLayout sectionLayout = (RelativeLayout) inflater.inflate(
                    R.layout.common_usage, null);
			sectionLayout.setLayoutParams(lparams);
			Button button = (Button) sectionLayout.findViewById(R.id.usage_button);
			button.setText(R.string.gps_google_maps);
			contentLayout.addView(sectionLayout);

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					try {
						// Builds a query like q=loc:40.1,-3.7 (label) from the stored fields, so a
						// tap before any fix sends 0.0,0.0.
						Intent intent = new Intent(Intent.ACTION_VIEW,
								Uri.parse("http://maps.google.com/maps?q=loc:" +
										latitude + ","
										+ longitude + " ("
										+ getString(R.string.google_maps_position) + ")"));

						// Pins the intent to that package's map activity; if the activity is
						// missing, the handler below shows a toast instead of a chooser appearing.
						intent.setClassName("com.google.android.apps.maps",
								"com.google.android.maps.MapsActivity");
						startActivity(intent);

					} catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(),
                                "Google Maps is not installed on Device", Toast.LENGTH_LONG)
                                .show();
					} catch (Exception ex) {
						ex.getMessage();
					}
				}
			});
		}
	}

	/**
	 * Initializes the location listener. If we already have one don't init again.
	 */
	private void initLocationListener() {
		// Reusing the existing listener keeps the instance that onPause passes to removeUpdates
		// the same one that onResume registered.
		if (locationListener == null) {
			locationListener = new LocationListener() {
				public void onLocationChanged(Location newLocation) {
					// Runs before the null check, and isBetterLocation accepts any fix when there
					// is no current one, so the first update sets lastLocation here.
					updateLastLocation(newLocation);
					if (lastLocation == null){
						lastLocation = newLocation;
					}
					// The views show every incoming fix, not only those accepted as better.
					updateViews(newLocation);
				}

				public void onProviderDisabled(String provider) { }
				public void onProviderEnabled(String provider) { }
				public void onStatusChanged(String provider, int status, Bundle extras) { }
			};
		}
	}
	/**
	 * Maps a signal-to-noise value to a colour band using strict thresholds: 35 gives
	 * yellow_green, exactly 50 also gives yellow_green, 51 gives green and 10 or less gives red.
	 */
	public int colorForSnr(float snr){
		Log.d("POTENCIA","snr: "+snr);

		int colorRes;
		if (snr > 50) {
			colorRes = R.color.green;
		} else if (snr > 30) {
			colorRes = R.color.yellow_green;
		} else if (snr > 20) {
			colorRes = R.color.yellow;
		} else if (snr > 10) {
			colorRes = R.color.orange;
		} else {
			colorRes = R.color.red;
		}

		return ContextCompat.getColor(getContext(), colorRes);

	}


	@Override
	protected View createMainView(LayoutInflater inflater) {
		RelativeLayout layout =  (RelativeLayout)inflater.inflate(
				R.layout.gps_fragment, null);
		latitudeView = (TextView) layout.findViewById(R.id.latitude_value);
		longitudeView = (TextView) layout.findViewById(R.id.longitude_value);
		altitudeView = (TextView) layout.findViewById(R.id.altitude_gps_value);

		return layout;
	}

	/**
	 * Rebuilds the same layout as createMainView and fills it from a stored record, reading values
	 * by index in the order createShot wrote them.
	 */
	@Override
	protected View createShotView(ShotRecord shot, LayoutInflater inflater) {
		RelativeLayout layout =  (RelativeLayout)inflater.inflate(
				R.layout.gps_fragment, null);
		TextView longitudeView = (TextView) layout.findViewById(R.id.longitude_value);
		TextView altitudeView = (TextView) layout.findViewById(R.id.altitude_gps_value);
		TextView latitudeView = (TextView) layout.findViewById(R.id.latitude_value);
		latitudeView.setText(shot.getValues().get(0));
		longitudeView.setText(shot.getValues().get(1));
		altitudeView.setText(shot.getValues().get(2));

		return layout;
	}

	@Override
	protected ShotRecord createShot(View view, Date date) {
		// Names and values are kept in parallel lists in latitude, longitude, altitude order;
		// createShotView relies on indexes 0, 1 and 2 following that order.
		ArrayList<String> names = new ArrayList<String>();
		names.add(((TextView) view.findViewById(R.id.latitude_name)).getText()
				.toString());
		names.add(((TextView) view.findViewById(R.id.longitude_name)).getText()
				.toString());
		names.add(((TextView) view.findViewById(R.id.altitude_gps_name)).getText()
				.toString());

		ArrayList<String> values = new ArrayList<String>();
		values.add(((TextView) view.findViewById(R.id.latitude_value)).getText().toString());
		values.add(((TextView) view.findViewById(R.id.longitude_value)).getText().toString());
		values.add(((TextView) view.findViewById(R.id.altitude_gps_value)).getText().toString());

        ShotRecord shot = new ShotRecord();
        shot.setSensorId(301);
        shot.setDate(date);
        shot.setNames(names);
        shot.setValues(values);

		return shot;
	}

	@Override
	protected String shotToText(View shotView) {
		// Text is built from the activity's name views and the fragment's live value views, not
		// from the shotView argument.
		String shotText = ((TextView) getActivity().findViewById(R.id.latitude_name))
				.getText() + " " + latitudeView.getText() + "\n"
				+ ((TextView) getActivity().findViewById(R.id.longitude_name)).getText()
				+ " " + longitudeView.getText() + "\n"
				+ ((TextView) getActivity().findViewById(R.id.altitude_gps_name)).getText()
				+ " " + altitudeView.getText();

		return shotText;
	}

	@Override
	protected List<ChartSeries> createSeries() {
		SeriesStyle style = new SeriesStyle();
		style.applyFirstStyle();
		List<ChartSeries> series = new ArrayList<ChartSeries>();

		// A single empty series; the bar chart built in addGraphSection is set up separately.
		series.add(new ChartSeries("x", style, new GraphDataPoint[0]));

		return series;
	}

	@Override
	protected int getFirstShotIndex() {
		return 2;
	}

	/**
	 * Fixes the y-axis to 0–100 so that bar heights stay comparable between updates instead of
	 * rescaling to the current maximum.
	 */
	protected GraphSeries styleGraph(GraphSeries graph) {
		graph.setVerticalLabels(new String[] { "99", "50", "0" });
		graph.setManualYMinBound(0);
		graph.setManualYMaxBound(100);
		graph.setShowHorizontalLabels(false);

		return graph;
	}

	@Override
	protected void addGraphSection(LinearLayout.LayoutParams lparams,
			LayoutInflater inflater) {

		// graphLayout is kept in a field because showSatelliteCounts later finds the counts title
		// inside it.
		this.graphLayout = (RelativeLayout) inflater.inflate(
				R.layout.graph_fragment, null);
		contentLayout.addView(this.graphLayout);
		graphLayout.setLayoutParams(lparams);

		// graphView is created here, so GPS status callbacks that arrive before this point find it
		// null and skip the chart.
		graphView = new BarSeries(getActivity(), "");

			SeriesStyle style = new SeriesStyle();
			style.setPointIndexer(new PointIndexer() {
				@Override
				public int getPointColor(DataPoint point) {
					// Example: getY()=0 gives rgb(150,150,150) and getY()=3 gives rgb(250,0,0).
					int red = (int) (150 + (point.getY() / 3) * 100);
					int greenBlue = (int) (150 - (point.getY() / 3) * 150);
					return Color.rgb(red,greenBlue,greenBlue);
				}
			});
			// Twelve zero-height bars fill the chart until the first satellite status arrives; by
			// the colour rule above they all draw grey.
			GraphDataPoint[] points = { new GraphDataPoint(1, 0), new GraphDataPoint(2, 0),
					new GraphDataPoint(3, 0), new GraphDataPoint(4, 0),
					new GraphDataPoint(5, 0), new GraphDataPoint(6, 0),
					new GraphDataPoint(7, 0), new GraphDataPoint(8, 0),
					new GraphDataPoint(9, 0), new GraphDataPoint(10, 0),
					new GraphDataPoint(11, 0), new GraphDataPoint(12, 0) };

			placeholderSeries = new ChartSeries("", style, points);

			styleGraph(graphView);
			graphView.addSeries(placeholderSeries);

			LinearLayout layoutContainer = (LinearLayout) getView().findViewById(R.id.graph_container);
			layoutContainer.addView(graphView);


	}

	@Override
	public void onPause() {
		super.onPause();
		// Both listeners are removed even when onResume never registered them, for example when
		// GPS was disabled.
		locationManager.removeGpsStatusListener(this);
		locationManager.removeUpdates(locationListener);
	}

	void  updateLastLocation(Location newLocation){
		// Replaces the stored fix only when the new one wins the time and accuracy comparison in
		// isBetterLocation.
		if ( isBetterLocation(newLocation, this.lastLocation) ) {
			this.lastLocation = newLocation;
		}
	}

	public void openLocationSettings() {
		Intent gpsOptionsIntent = new Intent(
				android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		startActivity(gpsOptionsIntent);
	}

	/**
	 * Stores latitude and longitude for the maps link and formats all three values through
	 * UnitFormatter for display.
	 */
	public void updateViews(Location location) {
		final double altitude = location.getAltitude();
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();

        this.latitude = latitude;
        this.longitude = longitude;

		double value = UnitFormatter.convertDistance(getActivity(),
				altitude, false);
		// No decimals: an altitude of 123.6 in the chosen unit shows as "124".
		String result = String.format("%.0f", value);

		altitudeView.setText(result
                + " " + UnitFormatter.distanceUnit(getActivity(), false));
		latitudeView.setText(UnitFormatter.formatLocation(getActivity(), latitude));
		longitudeView.setText(UnitFormatter.formatLocation(getActivity(), longitude));
	}

    public void showSatelliteCounts(int total, int used) {
        // Shown as used/total, for example 7 of 11 satellites gives "7/11".
        TextView countsView = (TextView) graphLayout.findViewById(R.id.graph_right_title);
        countsView.setText(used+"/"+total);
    }

	protected void addInfoView(LinearLayout.LayoutParams lparams,
			LayoutInflater inflater) {

		RelativeLayout sensorHeaderLayout = (RelativeLayout) inflater.inflate(
                R.layout.info_gps_fragment, null);
		sensorHeaderLayout.setLayoutParams(lparams);
		contentLayout.addView(sensorHeaderLayout);

		gpsStatusView = (TextView) sensorHeaderLayout.findViewById(R.id.gps_value);
		gpsImage = (ImageView) sensorHeaderLayout.findViewById(R.id.gps_image);
	}
	/**
	 * Decides whether a new fix should replace the current best, using age first and accuracy
	 * second.
	 */
	protected boolean isBetterLocation(Location location, Location currentBestLocation) {
		// Age threshold in milliseconds: 1000 * 60 * 2 = 120000.
		final int TWO_MINUTES = 1000 * 60 * 2;
		if (currentBestLocation != null) {
			// For example, a new fix 150000 ms later than the current one exceeds 120000 and is
			// accepted immediately, whatever its accuracy.
			long timeDelta = location.getTime() - currentBestLocation.getTime();
			boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
			boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
			boolean isNewer = timeDelta > 0;


			if (isSignificantlyNewer) {
				return true;
			} else if (isSignificantlyOlder) {
				// If the new location is more than two minutes older, it must
				// be worse
				return false;
			}

			// Check whether the new location fix is more or less accurate
			int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());
			// Accuracy is a radius, so a larger value is worse. The int cast truncates, so 10.4
			// against 10.0 gives 0 and counts as neither more nor less accurate.
			boolean isLessAccurate = accuracyDelta > 0;
			boolean isMoreAccurate = accuracyDelta < 0;
			boolean isSignificantlyLessAccurate = accuracyDelta > 200;

			// Check if the old and new location are from the same provider
			boolean isFromSameProvider = equalStrings(location.getProvider(),
					currentBestLocation.getProvider());

			// Determine location quality using a combination of timeliness
			// and accuracy
			if (isMoreAccurate) {
				// A more accurate fix wins even if it is up to two minutes older.
				return true;
			} else if (isNewer && !isLessAccurate) {
				return true;
			} else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
				return true;
			}
		} else {
			// A new location is always better than no location
			return true;
		}
		return false;

	}

	@Override
	public void onResume() {
		super.onResume();
		// The manager is fetched on every resume, and onPause depends on this field being set.
		locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		initLocationListener();
		// check if GPS enabled
		if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {


			setGpsStatus(true);
			// Without fine-location permission the request is sent and the method returns early,
			// so neither listener is registered and startUpdates is skipped on this resume.
			if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(getActivity(), new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, 1);
				return;
			}
			// Asks for updates at most every 1000 ms, with no minimum distance, so small movements
			// still report.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, locationListener);
			locationManager.addGpsStatusListener(this);
		} else {
            setGpsStatus(false);

			// While GPS is off the position fields show "--" instead of stale values.
			latitudeView.setText(String.format("--"));
			longitudeView.setText(String.format("--"));
			altitudeView.setText(String.format("--"));

		}
		startUpdates();
	}

	/**
	 * Finds the status views through the activity each time rather than using the fields set in
	 * addInfoView.
	 */
	public void setGpsStatus(boolean active) {
		TextView statusView = (TextView) getActivity().findViewById(R.id.gps_value);
		ImageView gpsImage = (ImageView) getActivity().findViewById(R.id.gps_image);

		if(active){
			statusView.setText(getString(R.string.status_enabled));
			gpsImage.setImageResource(R.drawable.ico_gps_on);
			statusView.setTextColor(getResources().getColor(R.color.sensor_on));
		}else{
			statusView.setText(getString(R.string.status_disabled));
			gpsImage.setImageResource(R.drawable.ico_gps);
			statusView.setTextColor(getResources().getColor(R.color.sensor_off));
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onGpsStatusChanged(int event) {
		// Holds only the signal-to-noise values of satellites used in the fix, in the order the
		// iterator yields them.
		List<Float> snrs = new ArrayList<Float>();

		if (ActivityCompat.checkSelfPermission(getActivity(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
		}
		GpsStatus status = locationManager.getGpsStatus(null);
		if (status != null) {

			Iterator<GpsSatellite> satellites = status.getSatellites().iterator();
			int total = 0;
			int used = 0;
			while (satellites.hasNext()) {
				GpsSatellite sat = satellites.next();
				if (sat.usedInFix()) {
					used++;
					snrs.add(sat.getSnr());

				}
				// Counts every satellite with a positive PRN as visible. Used satellites are
				// counted separately by usedInFix, whatever their PRN.
				if (sat.getPrn() > 0) {
					total++;
				}

			}
			showSatelliteCounts(total, used);

			// With no satellite in the fix the previous bars stay on screen; only the counts text
			// is updated.
			if (graphView != null && snrs.size() > 0) {
				SeriesStyle snrStyle = new SeriesStyle();

				snrStyle.setPointIndexer(new PointIndexer() {
					@Override
					public int getPointColor(DataPoint point) {
						return colorForSnr((float) point.getY());
					}
				});

				// Always 12 bars: with 5 used satellites, bars 0–4 carry their values and 5–11 are
				// zero, and with more than 12 the extras are dropped.
				GraphDataPoint[] points = new GraphDataPoint[12];

				int snrsSize = snrs.size();


				for (int i = 0; i < 12; i++) {
					if (i < snrsSize) {
						points[i] = new GraphDataPoint(i, snrs.get(i));
					} else {
						points[i] = new GraphDataPoint(i, 0);
					}
				}
				final ChartSeries snrSeries = new ChartSeries("aaa", snrStyle, points);

				styleGraph(graphView);
				// Clearing the series first keeps only the latest snapshot; without it, each
				// status event would add another set of bars.
				graphView.removeAllSeries();
				graphView.addSeries(snrSeries);

			}

		}
	}
}
