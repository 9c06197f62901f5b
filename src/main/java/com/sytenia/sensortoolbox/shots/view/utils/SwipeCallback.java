/*
 * Connects ItemTouchHelper gestures to an OnSwipeListener. Rows can be swiped horizontally in
 * either direction, and each completed swipe passes the row's adapter position to the listener.
 * Long-press drag is enabled and onMove accepts any move, but getMovementFlags sets no drag
 * directions, so no drag can actually start.
 */
package com.sytenia.sensortoolbox.shots.view.utils;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public class SwipeCallback extends ItemTouchHelper.Callback {

    private final OnSwipeListener listener;

    public SwipeCallback(OnSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The position is read when the swipe completes; the listener is expected to remove that
        // row from the adapter.
        listener.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // no dragging
        final int dragFlags = 0;
        // swipe for left-right/right-left
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        // START and END follow the layout direction, so together they allow left and right swipes
        // in both left-to-right and right-to-left layouts.
        return makeMovementFlags(dragFlags, swipeFlags);
    }
}
