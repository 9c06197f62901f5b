/*
 * Robolectric shadow for LocationManager that keeps GpsStatus listeners in its own list and
 * reports satellites that a test supplies. A test calls sendSatellites, which replaces the stored
 * GnssStatus and then notifies every listener. A listener that then calls getGpsStatus reads that
 * same stored status.
 */
package com.sytenia.sensortoolbox;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for a device that still serves the GpsStatus calls (Robolectric refuses them at sdk
 * 35): it keeps the listeners and answers getGpsStatus from the satellites a test gives.
 */
@Implements(LocationManager.class)
public class DeviceLocationManager extends ShadowLocationManager {

    private final List<GpsStatus.Listener> gpsStatusListeners = new ArrayList<>();
    /**
     * Empty until sendSatellites runs, so getGpsStatus called before any send reports no
     * satellites.
     */
    private GnssStatus satellites = new GnssStatus.Builder().build();

    @Implementation
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.add(listener);
        return true;
    }

    @Implementation
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }

    @Implementation
    protected GpsStatus getGpsStatus(GpsStatus status) {
        // The status passed in is ignored, and a new one is built from the stored satellites with
        // a time to first fix of zero.
        return GpsStatus.create(satellites, 0);
    }

    /**
     * GPS satellites, one per SNR, the first usedCount of them in the fix; then tells every
     * listener.
     */
    public void sendSatellites(int usedCount, float... snrs) {
        GnssStatus.Builder builder = new GnssStatus.Builder();
        for (int i = 0; i < snrs.length; i++) {
            // Each satellite is a GPS satellite numbered from 1, with the given SNR as its C/N0
            // and a fixed elevation of 45 and azimuth of 90. For example, sendSatellites(3, 42,
            // 35, 18, 9, 0) gives five satellites, and numbers 1 to 3 are in the fix.
            builder.addSatellite(GnssStatus.CONSTELLATION_GPS, i + 1, snrs[i], 45f, 90f,
                    true, true, i < usedCount, false, 0f, false, 0f);
        }
        satellites = builder.build();
        // The loop runs over a copy so that a listener which removes itself while being notified
        // does not break the iteration.
        for (GpsStatus.Listener listener : new ArrayList<>(gpsStatusListeners)) {
            listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
        }
    }
}
