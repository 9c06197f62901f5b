/*
 * Static helpers that move a shot between views and text. readShot builds a ShotRecord from the
 * x/y/z name and value TextViews of a displayed sensor row. inflateValuesView puts a shot's first
 * three values into a fresh xyz layout. formatShot renders a shot as shareable text. formatShot
 * passes each stored name to Integer.parseInt and uses the result as a string resource id.
 */
package com.sytenia.sensortoolbox.shots.view.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sytenia.sensortoolbox.R;
import com.sytenia.sensortoolbox.sensors.SensorUtils;
import com.sytenia.sensortoolbox.shots.data.ShotRecord;

import java.util.ArrayList;
import java.util.Date;

public class ShotViewUtils {

    /**
     * Needs at least three values; fewer throw IndexOutOfBoundsException. The layout is inflated
     * with no parent, so its XML layout params take effect only once it is added to a container.
     */
    public static View inflateValuesView(ShotRecord shot, LayoutInflater inflater){
        RelativeLayout xyzFrame = (RelativeLayout) inflater.inflate(R.layout.xyz_fragment, null);
        ImageView image = (ImageView) xyzFrame.findViewById(R.id.image);
        image.setImageResource(R.drawable.ico_picture);
        TextView x = (TextView) xyzFrame.findViewById(R.id.x_value);
        TextView y = (TextView) xyzFrame.findViewById(R.id.y_value);
        TextView z = (TextView) xyzFrame.findViewById(R.id.z_value);
        x.setText(shot.getValues().get(0));
        y.setText(shot.getValues().get(1));
        z.setText(shot.getValues().get(2));
        return xyzFrame;
    }


    /**
     * Always produces exactly three names and three values, in x, y, z order, copied as the text
     * currently shown in the row.
     */
    public static ShotRecord readShot(View rowInfo, int sensorId, Date date) {
        ArrayList<String> names = new ArrayList<>();
        names.add(((TextView) rowInfo.findViewById(R.id.x_name)).getText().toString());
        names.add(((TextView) rowInfo.findViewById(R.id.y_name)).getText().toString());
        names.add(((TextView) rowInfo.findViewById(R.id.z_name)).getText().toString());
        ArrayList<String> values = new ArrayList<>();
        values.add(((TextView) rowInfo.findViewById(R.id.x_value)).getText().toString());
        values.add(((TextView) rowInfo.findViewById(R.id.y_value)).getText().toString());
        values.add(((TextView) rowInfo.findViewById(R.id.z_value)).getText().toString());

        ShotRecord shot = new ShotRecord();
        shot.setSensorId(sensorId);
        shot.setDate(date);
        shot.setNames(names);
        shot.setValues(values);

        return shot;
    }

    public static String formatShot(Context context, ShotRecord shot) {
        StringBuilder info = new StringBuilder();
        info.append("[");
        info.append(SensorUtils.formatDate(shot.getDate()));
        info.append("]\n");
        // Each name must be a decimal resource id, since a non-numeric name throws
        // NumberFormatException. Example: two pairs give "[date]", then "label1 v1" and "label2
        // v2" on separate lines, with no trailing newline.
        for(int i = 0; i < shot.getNames().size(); i++) {
            info.append((context.getString(Integer.parseInt(shot.getNames().get(i)))));
            info.append(" ");
            info.append(shot.getValues().get(i));
            if(i < shot.getNames().size() -1)
                info.append("\n");
        }
        return info.toString();
    }
}
