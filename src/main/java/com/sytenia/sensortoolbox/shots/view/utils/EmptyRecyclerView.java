/*
 * Swaps visibility between this list and a separate placeholder view, depending on whether the
 * attached adapter has any items. setAdapter moves one shared data observer from the old adapter
 * to the new one. The observer re-runs the same check on full changes, insertions and removals.
 * setEmptyView and setAdapter also run the check at once, so the first state is right whichever of
 * the two is called last.
 */
package com.sytenia.sensortoolbox.shots.view.utils;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class EmptyRecyclerView extends RecyclerView {


    private View emptyView;

    /**
     * Only the callbacks that can change the item count are overridden; range-changed and moved
     * events leave the count the same, so no recheck is needed for them.
     */
    private final AdapterDataObserver dataObserver = new AdapterDataObserver() {

        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Does nothing until both an empty view and an adapter are set. Example: 0 items makes the
     * placeholder VISIBLE and the list GONE, while 3 items do the reverse. GONE, not INVISIBLE, so
     * the hidden one takes no layout space.
     */
    void updateEmptyState() {
        if (emptyView != null && getAdapter() != null) {
            final boolean emptyViewVisible = getAdapter().getItemCount() == 0;
            emptyView.setVisibility(emptyViewVisible ? VISIBLE : GONE);
            setVisibility(emptyViewVisible ? GONE : VISIBLE);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer is detached from the previous adapter first, so changes to a list no longer
        // shown cannot flip the visibility.
        Adapter oldAdapter = getAdapter();
        if(null != oldAdapter) {
            oldAdapter.unregisterAdapterDataObserver(dataObserver);
        }

        super.setAdapter(adapter);
        if(null != adapter) {
            adapter.registerAdapterDataObserver(dataObserver);
        }

        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }

}
