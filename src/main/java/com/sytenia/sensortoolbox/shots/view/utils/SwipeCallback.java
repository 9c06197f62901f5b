package com.sytenia.sensortoolbox.shots.view.utils;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Forwards every swipe to the listener, together with the swiped holder's adapter position.
 */
public class SwipeCallback extends ItemTouchHelper.Callback {

    private final OnSwipeListener listener;

    public SwipeCallback(OnSwipeListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean a() {
        return true;
    }

    @Override
    public boolean b() {
        return true;
    }

    @Override
    public boolean b(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return true;
    }

    @Override
    public void a(RecyclerView.ViewHolder viewHolder, int direction) {
        // The listener receives the position reported by the holder at swipe time.
        listener.onSwiped(viewHolder.getAdapterPosition());
    }

    @Override
    public int a(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // no dragging
        final int dragFlags = 0;
        // swipe for left-right/right-left
        final int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
        return b(dragFlags, swipeFlags);
    }
}
