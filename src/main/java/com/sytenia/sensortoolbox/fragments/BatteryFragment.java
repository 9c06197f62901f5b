/*
 * Shows live battery data, using the base info card for percent, voltage and temperature, a
 * details card, and a button that opens the system battery usage screen. onActivityCreated builds
 * the three sections, then starts batteryUpdater on its own handler. Each second, batteryUpdater
 * re-reads the sticky ACTION_BATTERY_CHANGED intent into batteryIntent and rewrites every cached
 * TextView through the get*Text helpers. The helpers read only from batteryIntent, so they only
 * work after the updater has set it. Shots store the three main name/value pairs as strings under
 * sensor id 300, and the base graph loop is not used.
 */
package com.sytenia.sensortoolbox.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sytenia.sensortoolbox.R;
import com.sytenia.sensortoolbox.fragments.common.UnitFormatter;
import com.sytenia.sensortoolbox.shots.data.ShotRecord;

import java.util.ArrayList;
import java.util.Date;

public class BatteryFragment extends BaseSensorFragment {
    private ImageView batteryImage;
    private TextView percentValue;
    private TextView voltageValue;
    private TextView temperatureValue;
    private TextView statusValue;
    private TextView powerSourceValue;
    private TextView healthValue;
    private TextView technologyValue;

    /**
     * Replaced on every updater tick and null before the first one. The get*Text helpers and
     * isCharging all read from it.
     */
    Intent batteryIntent;
    /**
     * This handler is separate from the base handler, so the base onPause does not stop battery
     * updates. Only onDestroyView removes them.
     */
    Handler updateHandler;

    private String getPercentText() {
        int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // The level is scaled to a percentage, for example level 45 with scale 200 gives 22.5.
        // String.format uses the default locale, so the decimal separator can differ.
        float percent = ((float) level / (float) scale) * 100;
        return String.format("%.01f", percent) + " " + "%";
    }

    /**
     * Appends a third card whose button opens the system power usage summary.
     */
    private void addUsageSection(LinearLayout.LayoutParams params, LayoutInflater inflater) {
        final RelativeLayout usageSection = (RelativeLayout) inflater.inflate(R.layout.common_usage, null);
        usageSection.setLayoutParams(params);
        final Button usageButton = (Button) usageSection.findViewById(R.id.usage_button);
        usageButton.setText(R.string.battery_usage);
        contentLayout.addView(usageSection);
        View.OnClickListener usageListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent batteryUsageSettings = new Intent(Intent.ACTION_POWER_USAGE_SUMMARY);
                    startActivity(batteryUsageSettings);
                } catch (ActivityNotFoundException anfe) {
                    Toast.makeText(getActivity(), "Device Setting for battery Usages not Found", Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    e.getMessage();
                }
            }
        };
        usageButton.setOnClickListener(usageListener);
    }

    private String getVoltageText() {
        int voltage = batteryIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, -1);
        // A raw value below 10 is labelled volts and anything else millivolts, so 4 gives "4 V"
        // and 4200 gives "4200 mV".
        String voltageUnit = voltage < 10 ? "V" : "mV";
        return Integer.toString(voltage) + " " + voltageUnit;
    }

    private String getTemperatureText() {
        int temperature = batteryIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, -1);
        // The extra is in tenths of a degree Celsius, so 285 becomes 28.5 before UnitFormatter
        // converts it to the user's unit.
        double converted = UnitFormatter.convertTemperature(getActivity(), temperature / 10f);
        return String.format("%.01f", converted) + " " + UnitFormatter.temperatureUnit(getActivity());
    }

    private boolean isCharging() {
        int status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Both charging and full count as charging, so a full battery still shows the charging
        // icon.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    private void updateBatteryIcon() {
        if (isCharging()) {
            batteryImage.setImageResource(R.drawable.ico_battery_charging_green);
        } else {
            batteryImage.setImageResource(R.drawable.ico_battery_green);
        }
    }

    private String getStatusText() {
        // An unmatched code, including the -1 default for a missing extra, leaves the text empty.
        String status = "";
        int battStatus = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        if (battStatus == BatteryManager.BATTERY_STATUS_CHARGING) {
            status = getString(R.string.status_charging);
        } else if (battStatus == BatteryManager.BATTERY_STATUS_DISCHARGING) {
            status = getString(R.string.status_discharging);
        } else if (battStatus == BatteryManager.BATTERY_STATUS_FULL) {
            status = getString(R.string.status_full);
        } else if (battStatus == BatteryManager.BATTERY_STATUS_NOT_CHARGING) {
            status = getString(R.string.status_notcharging);
        } else if (battStatus == BatteryManager.BATTERY_STATUS_UNKNOWN) {
            status = getString(R.string.status_unknown);
        }
        return status;
    }

    private String getPowerSourceText() {
        // Any unmatched plug value, including 0 for unplugged, keeps the battery label.
        String power = getString(R.string.source_battery);
        int chargePlug = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        if (chargePlug == BatteryManager.BATTERY_PLUGGED_AC) {
            power = getString(R.string.source_ac);
        } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_USB) {
            power = getString(R.string.source_usb);
        } else if (chargePlug == BatteryManager.BATTERY_PLUGGED_WIRELESS) {
            power = getString(R.string.source_wireless);
        }
        return power;
    }

    private String getHealthText() {
        // As with status, an unmatched health code gives an empty string.
        String health = "";
        int healthCode = batteryIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        if (healthCode == BatteryManager.BATTERY_HEALTH_COLD) {
            health = getString(R.string.health_cold);
        } else if (healthCode == BatteryManager.BATTERY_HEALTH_DEAD) {
            health = getString(R.string.health_dead);
        } else if (healthCode == BatteryManager.BATTERY_HEALTH_GOOD) {
            health = getString(R.string.health_good);
        } else if (healthCode == BatteryManager.BATTERY_HEALTH_OVERHEAT) {
            health = getString(R.string.health_overheat);
        } else if (healthCode == BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE) {
            health = getString(R.string.health_over_voltage);
        } else if (healthCode == BatteryManager.BATTERY_HEALTH_UNKNOWN) {
            health = getString(R.string.health_unknown);
        } else if (healthCode == BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE) {
            health = getString(R.string.health_unspecified_failure);
        }
        return health;
    }

    private String getTechnologyText() {
        return batteryIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
    }

    @Override
    protected View createMainView(LayoutInflater inflater) {
        // Caches the three value views that batteryUpdater and shotToText use. The image is
        // updated by updateBatteryIcon.
        RelativeLayout mainLayout = (RelativeLayout) inflater.inflate(R.layout.battery_fragment, null);
        batteryImage = (ImageView) mainLayout.findViewById(R.id.battery_image);
        percentValue = (TextView) mainLayout.findViewById(R.id.percent_value);
        voltageValue = (TextView) mainLayout.findViewById(R.id.voltage_value);
        temperatureValue = (TextView) mainLayout.findViewById(R.id.temperature_value);
        return mainLayout;
    }

    @Override
    protected View createShotView(ShotRecord shotRecord, LayoutInflater inflater) {
        // Reuses the live layout but replaces the battery icon with a picture icon. Values are
        // read by position 0, 1 and 2, matching the percent, voltage and temperature order written
        // by createShot.
        RelativeLayout shotLayout = (RelativeLayout) inflater.inflate(R.layout.battery_fragment, null);
        ImageView image = (ImageView) shotLayout.findViewById(R.id.battery_image);
        image.setImageResource(R.drawable.ico_picture);
        TextView percentView = (TextView) shotLayout.findViewById(R.id.percent_value);
        TextView voltageView = (TextView) shotLayout.findViewById(R.id.voltage_value);
        TextView temperatureView = (TextView) shotLayout.findViewById(R.id.temperature_value);
        percentView.setText(shotRecord.getValues().get(0));
        voltageView.setText(shotRecord.getValues().get(1));
        temperatureView.setText(shotRecord.getValues().get(2));
        return shotLayout;
    }

    @Override
    protected ShotRecord createShot(View cView, Date date) {
        ArrayList<String> names = new ArrayList<String>();
        names.add(((TextView) cView.findViewById(R.id.percent_name)).getText().toString());
        names.add(((TextView) cView.findViewById(R.id.voltage_name)).getText().toString());
        names.add(((TextView) cView.findViewById(R.id.temperature_name)).getText().toString());

        ArrayList<String> values = new ArrayList<String>();
        values.add(((TextView) cView.findViewById(R.id.percent_value)).getText().toString());
        values.add(((TextView) cView.findViewById(R.id.voltage_value)).getText().toString());
        values.add(((TextView) cView.findViewById(R.id.temperature_value)).getText().toString());

        ShotRecord shotRecord = new ShotRecord();
        shotRecord.setSensorId(300);
        shotRecord.setDate(date);
        shotRecord.setNames(names);
        shotRecord.setValues(values);

        return shotRecord;
    }

    @Override
    protected String shotToText(View cView) {
        // Names come from the passed view, while values come from the cached live fields.
        TextView percentName = (TextView) cView.findViewById(R.id.percent_name);
        TextView voltageName = (TextView) cView.findViewById(R.id.voltage_name);
        TextView temperatureName = (TextView) cView.findViewById(R.id.temperature_name);
        return
                percentName.getText() + " " + percentValue.getText() + "\n" +
                        voltageName.getText() + " " + voltageValue.getText() + "\n" +
                        temperatureName.getText() + " " + temperatureValue.getText();
    }

    @Override
    protected View createDetailsView(LayoutInflater inflater) {
        RelativeLayout batteryDetailsView = (RelativeLayout) inflater.inflate(R.layout.battery_details_fragment, null);
        statusValue = (TextView) batteryDetailsView.findViewById(R.id.status_value);
        powerSourceValue = (TextView) batteryDetailsView.findViewById(R.id.powersource_value);
        healthValue = (TextView) batteryDetailsView.findViewById(R.id.health_value);
        technologyValue = (TextView) batteryDetailsView.findViewById(R.id.technology_value);
        return batteryDetailsView;
    }

    @Override
    protected String shotDetailsToText(View cView) {
        return
                ((TextView) cView.findViewById(R.id.status_name)).getText() + " " +
                        ((TextView) cView.findViewById(R.id.status_value)).getText() + "\n" +
                        ((TextView) cView.findViewById(R.id.powersource_name)).getText() + " " +
                        ((TextView) cView.findViewById(R.id.powersource_value)).getText() + "\n" +
                        ((TextView) cView.findViewById(R.id.health_name)).getText() + " " +
                        ((TextView) cView.findViewById(R.id.health_value)).getText() + "\n" +
                        ((TextView) cView.findViewById(R.id.technology_name)).getText() + " " +
                        ((TextView) cView.findViewById(R.id.technology_value)).getText();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentLayout = (LinearLayout) getView().findViewById(R.id.main_linear);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 12, 0, 0);
        addInfoSection(params, inflater);
        addDetailsSection(params, inflater);
        addUsageSection(params, inflater);

        updateHandler = new Handler();
        updateHandler.postDelayed(batteryUpdater, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The common layout provides the main_linear container and the scrollView used by the base
        // class.
        return inflater.inflate(R.layout.common_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        updateHandler.removeCallbacks(batteryUpdater);
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        // Delegates to the base, which applies the ad-padding preference.
        super.onResume();
    }

    // Reads the sticky battery broadcast and refreshes all values every second
    private Runnable batteryUpdater = new Runnable() {
        @Override
        public void run() {
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver registers nothing and only returns the latest sticky battery intent.
            batteryIntent = getActivity().registerReceiver(null, intentFilter);
            updateBatteryIcon();
            percentValue.setText(getPercentText());
            voltageValue.setText(getVoltageText());
            temperatureValue.setText(getTemperatureText());
            statusValue.setText(getStatusText());
            powerSourceValue.setText(getPowerSourceText());
            healthValue.setText(getHealthText());
            technologyValue.setText(getTechnologyText());
            // Reposting comes last, so an exception in any earlier step ends the chain.
            updateHandler.postDelayed(this, 1000);
        }
    };


}
