/*
 * Shows saved sensor shots as list rows, each with a date, a sensor icon, up to three name/value
 * pairs, and share and delete buttons. A row is built by inflating a card layout and nesting a
 * values layout inside its info_frame. Binding clears the old text, then fills it from the
 * ShotRecord at that position. Both the delete button and a swipe, arriving through
 * OnSwipeListener, pass the shot id to the hosting ShotActivity and then drop the row with
 * removeAt. The context given to the constructor is cast to ShotActivity in every click and swipe
 * handler.
 */
package com.sytenia.sensortoolbox.shots.view.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytenia.sensortoolbox.R;
import com.sytenia.sensortoolbox.sensors.BaseSensorAdapter;
import com.sytenia.sensortoolbox.sensors.SensorUtils;
import com.sytenia.sensortoolbox.shots.data.ShotRecord;
import com.sytenia.sensortoolbox.shots.view.ShotActivity;

import java.util.ArrayList;
import java.util.List;

public class ShotAdapter extends BaseSensorAdapter implements OnSwipeListener{

    private Context context;
    /**
     * The constructor stores the caller's list reference, and removeAt removes from this same
     * list, so the caller's list shrinks as rows are deleted.
     */
    private List<ShotRecord> shots;

    public ShotAdapter(Context context, List<ShotRecord> shots){
        this.context = context;
        this.shots = shots;
    }

    /**
     * Holders are recycled, so without this a shot with fewer than three names would show leftover
     * text from a row bound earlier.
     */
    private void clearHolder(ShotHolder holder){
        holder.firstValue.setText("");
        holder.secondValue.setText("");
        holder.firstName.setText("");
        holder.secondName.setText("");
        holder.thirdName.setText("");
        holder.thirdValue.setText("");
    }

    /**
     * The position is read from the holder at click time, so a row already being removed is
     * skipped.
     */
    private void bindDeleteButton(final ShotHolder holder, long shotId) {
        // deleteShots takes a list of ids, so the single id captured at bind time is wrapped once
        // here and reused on each click.
        final ArrayList<Long> ids = new ArrayList<>();
        ids.add(shotId);

        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = holder.getAdapterPosition();
                if (current == RecyclerView.NO_POSITION) {
                    return;
                }
                ((ShotActivity) context).deleteShots(ids);
                removeAt(current);
            }
        });
    }

    private void bindShotDetails(ShotHolder holder, ShotRecord shot){
        holder.shotName.setText(SensorUtils.formatDate(shot.getDate()));
        holder.sensorImage.setImageResource(SensorUtils.iconForSensorType(shot.getSensorId()));

        // Only the first three names are shown; extra entries are ignored, and missing ones leave
        // the cleared fields empty. Example: 2 names fill the first and second pairs, and the
        // third stays "". Values are read with the same index, so they need at least as many
        // entries as the names shown.
        for (int i = 0; i < 3; i++) {
            if(i < shot.getNames().size() ) {
                if (i == 0) {
                    holder.firstName.setText(shot.getNames().get(i));
                    holder.firstValue.setText(shot.getValues().get(i));
                } else if (i == 1) {
                    holder.secondName.setText(shot.getNames().get(i));
                    holder.secondValue.setText(shot.getValues().get(i));
                } else if (i == 2) {
                    holder.thirdName.setText(shot.getNames().get(i));
                    holder.thirdValue.setText(shot.getValues().get(i));
                }
            }
        }
    }

    /**
     * The item is removed from the backing list before notifying, so getItemCount already returns
     * the new size. Example: with 5 shots, removing at 1 leaves 4 and rebinds from position 1
     * onward, so later rows pick up their shifted positions.
     */
    private void removeAt(int position) {
        shots.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, shots.size());
    }

    private void bindShareButton(ShotHolder holder, final ShotRecord shot) {
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is built at click time from the shot captured when the row was bound.
                String shotInfo = ShotViewUtils.formatShot(context, shot);
                ((ShotActivity) context).shareText(shotInfo);
            }
        });
    }

    public ShotHolder createHolder(ViewGroup parent, int viewType){
        // The horizontal padding comes from a dimension resource truncated to whole pixels; the
        // vertical padding of 8 below is in raw pixels.
        int rightLeftPadding = (int)parent.getContext().getResources().getDimension(R.dimen.activity_horizontal_margin);
        // Inflate the layout, initialize the View Holder
        View row = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.shot_fragment, parent, false);
        // The view is inflated with the parent only to get layout params, not attached to it, and
        // is then added to the card's frame.
        View rowValues = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_shot, parent, false);
        FrameLayout frame = (FrameLayout) row.findViewById(R.id.info_frame);
        frame.addView(rowValues);
        row.setPadding(rightLeftPadding, 8, rightLeftPadding, 8);
        return new ShotHolder(row);
    }

    @Override
    public void onSwiped(int position) {
        // The position comes from SwipeCallback; deletion follows the same order as the delete
        // button: notify the activity first, then remove the row.
        ArrayList<Long> ids = new ArrayList<>();
        ids.add(shots.get(position).getId());
        ((ShotActivity) context).deleteShots(ids);
        removeAt(position);
    }

    public void bindHolder(ShotHolder holder, int position){
        final ShotRecord shot = shots.get(position);

        clearHolder(holder);

        // The share button is made INVISIBLE on every bind, so it keeps its layout space; its
        // click listener is still set below.
        holder.shareButton.setVisibility(View.INVISIBLE);

        // Basic details
        bindShotDetails(holder, shot);

        // Share button
        bindShareButton(holder, shot);

        // Delete button
        bindDeleteButton(holder, shot.getId());
    }

    @Override
    public int getItemCount() {
        return shots.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createHolder only ever returns ShotHolder instances.
        bindHolder((ShotHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * View holder class, holds the view of each item.
     */
    public static class ShotHolder extends RecyclerView.ViewHolder {
        /**
         * Each view is looked up once when the holder is created, so binding does not repeat
         * findViewById.
         */
        private TextView shotName, firstName, secondName, thirdName, firstValue, secondValue, thirdValue;
        private ImageView sensorImage;
        private ImageButton shareButton, deleteButton;

        public ShotHolder(View itemView) {
            super(itemView);
            this.shotName = (TextView) itemView.findViewById(R.id.shot_name);
            this.sensorImage = (ImageView) itemView.findViewById(R.id.image_sensor);
            this.firstName = (TextView) itemView.findViewById(R.id.first_name);
            this.secondName = (TextView) itemView.findViewById(R.id.second_name);
            this.thirdName = (TextView) itemView.findViewById(R.id.third_name);
            this.firstValue = (TextView) itemView.findViewById(R.id.first_value);
            this.secondValue = (TextView) itemView.findViewById(R.id.second_value);
            this.thirdValue = (TextView) itemView.findViewById(R.id.third_value);
            this.shareButton = (ImageButton) itemView.findViewById(R.id.share_button);
            this.deleteButton = (ImageButton) itemView.findViewById(R.id.delete_button);
        }

    }


}
