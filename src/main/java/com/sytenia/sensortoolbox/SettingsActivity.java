/*
 * Settings screen: it shows a toolbar with an up button and places a SettingsFragment into the
 * main_settings container. It then applies the same keep-screen-on and orientation preferences as
 * the main screen.
 */
package com.sytenia.sensortoolbox;

import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;

public class SettingsActivity extends AppCompatActivity
{
    /**
     * Reads "pref_keep_on" with false as the default. Both branches set the flag, so the window
     * follows the stored value either way.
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
     * When "pref_keep_rotation" is true, NOSENSOR fixes the orientation; when it is false or
     * absent, the device sensor decides.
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

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Uses the framework getFragmentManager rather than the support one, so SettingsFragment
        // must be a framework Fragment.
        getFragmentManager()
                .beginTransaction()
                .replace(R.id.main_settings, new SettingsFragment())
                .commit();
        // Runs once per onCreate, so a preference changed in the fragment is applied here only
        // when the activity is created again.
        applyKeepScreenOn();
        applyOrientation();

    }
}
