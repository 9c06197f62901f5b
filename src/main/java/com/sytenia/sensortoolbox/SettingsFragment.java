/*
 * Shows the unit settings screen built from the preference_settings XML and keeps each of six unit
 * lists showing the label of its current value as its summary. onCreate inflates the preference
 * hierarchy, and onActivityCreated then binds every list the same way. For each list it reads the
 * stored value from the default shared preferences with a per-key default, turns it into a label
 * with lookupLabel, sets the list's value and attaches a change listener. The listener writes the
 * new value back under the same key and refreshes the summary.
 */
package com.sytenia.sensortoolbox;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Finds the label by position, since the labels and values arrays are parallel: if values were
     * [a, b] and value were "b", the loop stops at i = 1 and returns names[1]. The comparison is
     * exact and case-sensitive.
     */
    private String lookupLabel (int labels, int values, String value) {
        Resources res = getResources();
        String[] names = res.getStringArray(labels);
        String[] vals = res.getStringArray(values);
        for (int i = 0; i < vals.length; ++i) {
            if (value.equals(vals[i])) {
                return names[i];
            }
        }
        // A value with no match yields an empty summary rather than an exception.
        return "";
    }

    private void bindUnitPreferences() {
        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());

        final ListPreference temperature = (ListPreference) findPreference("temperature_unit");
        // The second argument is used when the key has never been saved, so a fresh install starts
        // on that unit.
        String temperatureUnit = preferences.getString("temperature_unit", "temp_celsius");
        temperature.setSummary(lookupLabel(R.array.temp_units, R.array.temp_units_values, temperatureUnit));
        // Sets the checked entry so the dialog opens on the stored or default unit.
        temperature.setValue(temperatureUnit);
        bindChangeListener(preferences, temperature, "temperature_unit");

        final ListPreference acceleration = (ListPreference) findPreference("acceleration_unit");
        String accelerationUnit = preferences.getString("acceleration_unit", "acceleration_ms");
        acceleration.setSummary(lookupLabel(R.array.acceleration_units, R.array.acceleration_units_values, accelerationUnit));
        acceleration.setValue(accelerationUnit);
        bindChangeListener(preferences, acceleration, "acceleration_unit");

        final ListPreference distance = (ListPreference) findPreference("distance_unit");
        String distanceUnit = preferences.getString("distance_unit", "distance_m");
        distance.setSummary(lookupLabel(R.array.distance_units, R.array.distance_units_values, distanceUnit));
        distance.setValue(distanceUnit);
        bindChangeListener(preferences, distance, "distance_unit");

        final ListPreference pressure = (ListPreference) findPreference("pressure_unit");
        String pressureUnit = preferences.getString("pressure_unit", "pressure_hpa");
        pressure.setSummary(lookupLabel(R.array.pressure_units, R.array.pressure_units_values, pressureUnit));
        pressure.setValue(pressureUnit);
        bindChangeListener(preferences, pressure, "pressure_unit");

        final ListPreference angle = (ListPreference) findPreference("angle_unit");
        String angleUnit = preferences.getString("angle_unit", "angle_degree");
        angle.setSummary(lookupLabel(R.array.angle_units, R.array.angle_units_values, angleUnit));
        angle.setValue(angleUnit);
        bindChangeListener(preferences, angle, "angle_unit");

        final ListPreference location = (ListPreference) findPreference("location_unit");
        String locationUnit = preferences.getString("location_unit", "location_degree");
        location.setSummary(lookupLabel(R.array.location_units, R.array.location_units_values, locationUnit));
        location.setValue(locationUnit);
        bindChangeListener(preferences, location, "location_unit");
    }

    private void bindChangeListener (final SharedPreferences preferences, final ListPreference listPreference, final String key) {
        listPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // The value is committed under the captured key before the summary changes, and
                // commit writes synchronously.
                preferences.edit().putString(key, newValue.toString()).commit();
                // This label comes from the list's own entries, at the position of the new value
                // among its entry values, rather than from lookupLabel.
                listPreference.setSummary(listPreference.getEntries()[listPreference.findIndexOfValue(String.valueOf(newValue))]);
                // Returning true lets the ListPreference accept the change and update its own
                // value as well.
                return true;
            }
        });
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindUnitPreferences();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before bindUnitPreferences, or findPreference has nothing to return.
        addPreferencesFromResource(R.xml.preference_settings);
    }
}
