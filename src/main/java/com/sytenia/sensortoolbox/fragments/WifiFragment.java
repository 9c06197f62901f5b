/*
 * Shows live Wi-Fi status in a fragment: onCreateView inflates the shared container,
 * onActivityCreated adds a state row and a settings button to it, then starts updateTask on a
 * Handler. Each tick of updateTask reads the WifiManager, sets the icon and state text, and
 * inserts or refreshes a connection-details panel. The details panel's share button builds its
 * text by pairing labels in the panel with the value views that updateWifiDetails stored in
 * fields. onResume syncs the switch and attaches a listener that turns Wi-Fi on or off, and
 * onPause detaches it.
 */
package com.sytenia.sensortoolbox.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytenia.sensortoolbox.MainActivity;
import com.sytenia.sensortoolbox.R;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WifiFragment extends Fragment {

    /**
     * Container that every row is added to; set in onActivityCreated, so nothing may add rows
     * before that.
     */
    protected LinearLayout mainLayout;
    private TextView wifiStateValue;
    /**
     * Runs updateTask on the thread that created it in onActivityCreated; onDestroyView removes
     * the pending task through it.
     */
    Handler handler;
    private TextView bssidValue;
    private TextView ssidValue;
    private TextView rssiValue;
    private TextView speedValue;
    private TextView ipValue;
    private TextView macValue;
    private ImageView wifiIcon;
    private SwitchCompat wifiSwitch;

    /**
     * Convert ip from int to string representation
     *
     * @param ip ip in int
     * @return ip in string
     */
    private String ipFromInt(int ip) {
        String result = "--";
        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        byteBuffer.putInt(ip);
        try {
            InetAddress address = InetAddress.getByAddress(null, byteBuffer.array());
            result = address.getHostAddress();
        } catch (UnknownHostException ignored) {
        }

        return result;
    }

    /**
     * Setup click listener for share
     *
     * @param context context of activity
     */
    private void setupShareButton(final Activity context, final View parent) {

        // Called on every refresh, so each call replaces the button's click listener rather than
        // adding another.
        ImageButton button = (ImageButton) parent.findViewById(R.id.share_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) context).shareText(shareText(parent));
            }
        });
    }

    /**
     * Update details of Wifi connection
     *
     * @param wifiManager manager of wifi
     */
    private void updateWifiDetails(WifiManager wifiManager) {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info != null) {
            // The panel is looked up by id, so it is inflated only on the first tick with
            // connection info; later ticks reuse it.
            RelativeLayout detailsLayout = (RelativeLayout) getActivity().findViewById(R.id.wifi_details);
            if (detailsLayout == null) {
                LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                layoutParams.setMargins(0, 12, 0, 0);
                detailsLayout = (RelativeLayout) inflater.inflate(R.layout.details_wifi_fragment, null);
                detailsLayout.setLayoutParams(layoutParams);
                // Index 1 puts the panel after the state row at index 0 and before the usage
                // button.
                mainLayout.addView(detailsLayout, 1);

            }
            setupShareButton(getActivity(), detailsLayout);

            // These fields are what shareText reads, so it needs this method to have run at least
            // once; the share button only exists after it has.
            bssidValue = (TextView) detailsLayout.findViewById(R.id.BSSID_value);
            ssidValue = (TextView) detailsLayout.findViewById(R.id.SSID_value);
            rssiValue = (TextView) detailsLayout.findViewById(R.id.RSSI_value);
            speedValue = (TextView) detailsLayout.findViewById(R.id.speed_value);
            ipValue = (TextView) detailsLayout.findViewById(R.id.ip_value);
            macValue = (TextView) detailsLayout.findViewById(R.id.MAC_value);

            bssidValue.setText(info.getBSSID());
            ssidValue.setText(info.getSSID());
            // A reading of -65 shows as "-65 dBm".
            rssiValue.setText(info.getRssi() + " dBm");
            speedValue.setText(info.getLinkSpeed() + " Mbps");
            ipValue.setText(ipFromInt(info.getIpAddress()));
            macValue.setText(info.getMacAddress());
        }
    }

    /**
     * Layout with current state of wifi connection
     */
    private void addWifiInfoRow(LayoutInflater inflater, LinearLayout.LayoutParams layoutParams) {
        // Added first, so it sits at index 0 of mainLayout, which updateWifiDetails relies on when
        // it inserts the details panel.
        RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.info_wifi_fragment, null);
        layout.setLayoutParams(layoutParams);
        mainLayout.addView(layout);
        wifiStateValue = (TextView) layout.findViewById(R.id.wifi_value);
        wifiIcon = (ImageView) layout.findViewById(R.id.wifi_image);
        wifiSwitch = (SwitchCompat) layout.findViewById(R.id.wifi_switch);
    }

    /**
     * Button for opening system wifi settings
     */
    private void addUsageButton(LinearLayout.LayoutParams layoutParams, LayoutInflater inflater) {
        RelativeLayout buttonLayout = (RelativeLayout) inflater.inflate(R.layout.common_usage, null);
        buttonLayout.setLayoutParams(layoutParams);
        Button usageButton = (Button) buttonLayout.findViewById(R.id.usage_button);
        usageButton.setText(R.string.wifi_usage);
        mainLayout.addView(buttonLayout);
        usageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system Wi-Fi settings screen through its standard intent action.
                startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
            }
        });
    }

    /**
     * Runnable with runtime updates
     */
    private Runnable updateTask = new Runnable() {
        // Reads the state several times per tick, so the icon, text and color may come from
        // slightly different moments.
        public void run() {

            WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            updateWifiIcon(wifiManager);
            wifiStateValue.setText(wifiStateText(wifiManager.getWifiState()));
            wifiStateValue.setTextColor(wifiStateColor(wifiManager.getWifiState()));
            updateWifiDetails(wifiManager);

            // Re-posts itself every 1000 ms until onDestroyView removes it.
            handler.postDelayed(this, 1000);
        }
    };

    /**
     * Return description of wifi state
     */
    private String wifiStateText(int code) {
        // Codes matching none of the five states give an empty string.
        String result = "";
        if (code == WifiManager.WIFI_STATE_UNKNOWN) {
            result = getString(R.string.wifi_status_unknown);
        } else if (code == WifiManager.WIFI_STATE_ENABLED) {
            result = getString(R.string.wifi_status_enabled);
        } else if (code == WifiManager.WIFI_STATE_ENABLING) {
            result = getString(R.string.wifi_status_enabling);
        } else if (code == WifiManager.WIFI_STATE_DISABLED) {
            result = getString(R.string.wifi_status_disabled);
        } else if (code == WifiManager.WIFI_STATE_DISABLING) {
            result = getString(R.string.wifi_status_disabling);
        }
        return result;
    }

    /**
     * Update wifi icon according to state
     */
    private void updateWifiIcon(WifiManager wifiManager) {
        int wifiState = wifiManager.getWifiState();
        if (wifiState == WifiManager.WIFI_STATE_UNKNOWN) {
            wifiIcon.setImageResource(R.drawable.ico_wifi_disabled);
        } else if (wifiState == WifiManager.WIFI_STATE_ENABLED) {

            // Boxed so a missing connection info can be told apart from a real reading; that case
            // shows the weakest icon.
            Integer rssi = null;
            if (wifiManager.getConnectionInfo() != null) {
                rssi = wifiManager.getConnectionInfo().getRssi();
            }
            if (rssi == null) {
                wifiIcon.setImageResource(R.drawable.ico_wifi_1);
            } else if (rssi <= -80) {
                wifiIcon.setImageResource(R.drawable.ico_wifi_1);
            } else if (rssi <= -70) {
                wifiIcon.setImageResource(R.drawable.ico_wifi_2);
            } else if (rssi <= -60) {
                wifiIcon.setImageResource(R.drawable.ico_wifi_3);
            } else if (rssi <= -40) {
                wifiIcon.setImageResource(R.drawable.ico_wifi_4);
            } else {
                wifiIcon.setImageResource(R.drawable.ico_wifi_5);
            }
        } else if (wifiState == WifiManager.WIFI_STATE_ENABLING) {
            wifiIcon.setImageResource(R.drawable.ico_wifi_connected);
        } else if (wifiState == WifiManager.WIFI_STATE_DISABLED) {
            wifiIcon.setImageResource(R.drawable.ico_wifi_disabled);
        } else if (wifiState == WifiManager.WIFI_STATE_DISABLING) {
            wifiIcon.setImageResource(R.drawable.ico_wifi_connected);
        }
    }

    /**
     * Returns color according to wifi state
     */
    private int wifiStateColor(int code) {
        // Unknown, enabling and disabling all keep light gray; only disabled and enabled get their
        // own colors.
        int color = getResources().getColor(R.color.lightgray);
        if (code == WifiManager.WIFI_STATE_DISABLED) {
            color = getResources().getColor(R.color.sensor_off);
        } else if (code == WifiManager.WIFI_STATE_ENABLED) {
            color = getResources().getColor(R.color.sensor_on);
        }
        return color;
    }

    /**
     * Set state of wifi switch
     *
     * @param wifiManager manager of wifi
     */
    private void updateWifiSwitch(WifiManager wifiManager) {
        if (wifiManager.isWifiEnabled())
            wifiSwitch.setChecked(true);
        else
            wifiSwitch.setChecked(false);
    }

    /**
     * Concat details of wifi connection for sharing
     *
     * @param parent detail view of wifi
     * @return concat details of wifi
     */
    protected String shareText(View parent) {
        // Labels come from the panel passed in, and values from the fields set by
        // updateWifiDetails; each pair becomes "label value", and the lines are joined with "\n".
        TextView ssidName = (TextView) parent.findViewById(R.id.SSID_name);
        TextView bssidName = (TextView) parent.findViewById(R.id.BSSID_name);
        TextView rssiName = (TextView) parent.findViewById(R.id.RSSI_name);
        TextView speedName = (TextView) parent.findViewById(R.id.speed_name);
        TextView ipName = (TextView) parent.findViewById(R.id.ip_name);
        TextView macName = (TextView) parent.findViewById(R.id.MAC_name);

        return ssidName.getText() + " " + ssidValue.getText() + "\n" +
                bssidName.getText() + " " + bssidValue.getText() + "\n" +
                rssiName.getText() + " " + rssiValue.getText() + "\n" +
                speedName.getText() + " " + speedValue.getText() + "\n" +
                ipName.getText() + " " + ipValue.getText() + "\n" +
                macName.getText() + " " + macValue.getText();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // main_linear comes from the layout inflated in onCreateView, which runs before this
        // method.
        mainLayout = (LinearLayout) getView().findViewById(R.id.main_linear);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The same params object, with a top margin of 12 pixels, is given to both rows added
        // below.
        layoutParams.setMargins(0, 12, 0, 0);

        addWifiInfoRow(inflater, layoutParams);
        addUsageButton(layoutParams, inflater);

        handler = new Handler();
        // Zero delay makes the first refresh run as soon as the handler's queue reaches it, so the
        // screen fills without waiting a second.
        handler.postDelayed(updateTask, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns the shared container layout; the Wi-Fi rows are added to it later, in
        // onActivityCreated.
        return inflater.inflate(R.layout.common_fragment, container, false);
    }

    @Override
    public void onDestroyView() {
        // Stops the repeating refresh before the views it writes to are torn down.
        handler.removeCallbacks(updateTask);
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detached here so that changes to the switch while paused do not call setWifiEnabled.
        wifiSwitch.setOnCheckedChangeListener(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        final WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        // Done before attaching the listener, so syncing the switch to the current state does not
        // call setWifiEnabled with that same state.
        updateWifiSwitch(wifiManager);

        wifiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Passes the switch's new checked state straight to WifiManager.setWifiEnabled.
                wifiManager.setWifiEnabled(isChecked);
            }
        });
    }
}
