/*
 * Shows every stored shot in a list that switches to an empty layout when there are no shots, and
 * handles swipes through SwipeCallback attached with ItemTouchHelper. onCreateView inflates the
 * layout first. onActivityCreated then builds the list, because initRecyclerView needs getView and
 * the host activity's opened data source.
 */
package com.sytenia.sensortoolbox.shots.view;

import android.hardware.Sensor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sytenia.sensortoolbox.R;
import com.sytenia.sensortoolbox.shots.view.utils.EmptyRecyclerView;
import com.sytenia.sensortoolbox.shots.view.utils.ShotAdapter;
import com.sytenia.sensortoolbox.shots.view.utils.SwipeCallback;

public class ShotsFragment extends Fragment {

	private EmptyRecyclerView recyclerView;
	private ShotAdapter adapter;
	private LinearLayoutManager layoutManager;

	private void initRecyclerView(){
		recyclerView = (EmptyRecyclerView) getView().findViewById(R.id.shot_list);
		layoutManager = new LinearLayoutManager(getActivity());
		recyclerView.setLayoutManager(layoutManager);
		// Sensor.TYPE_ALL requests shots from every sensor. The cast requires the host to be
		// ShotActivity, or a ClassCastException is thrown.
		adapter = new ShotAdapter(getActivity(), ((ShotActivity) getActivity()).
				getShots(Sensor.TYPE_ALL));
		recyclerView.setAdapter(adapter);
		// The empty layout is shown in place of the list while the adapter holds no shots.
		recyclerView.setEmptyView(getView().findViewById(R.id.empty_shot_layout));
		// The callback wraps the same adapter, so swipes act on the items shown in this list.
		final SwipeCallback callback = new SwipeCallback(adapter);
		ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recyclerView);
	}

	/**
	 * Runs after onCreateView, so getView is non-null here.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initRecyclerView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.shotview_fragment, container, false);
	}
}
