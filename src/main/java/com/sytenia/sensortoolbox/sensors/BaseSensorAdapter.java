package com.sytenia.sensortoolbox.sensors;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

/**
 * this class is the base class to attach the items to a view.
 */
public abstract class BaseSensorAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

	private static final String TAG = BaseSensorAdapter.class.getSimpleName();
	private SparseBooleanArray selectedItems;

	public BaseSensorAdapter() {
		// Starts with no entries, so every key reads as unselected until one is set.
		selectedItems = new SparseBooleanArray();
	}
	
}
