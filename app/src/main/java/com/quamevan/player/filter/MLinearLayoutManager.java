/*
 * Keeps the vertical linear layout of the film lists. It turns an index failure during a layout
 * pass into a log line and switches off predictive item animations.
 */
package com.quamevan.player.filter;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quamevan.player.common.LogUtil;

/**
 * LinearLayoutManager for the film lists. Their data list is refilled from a worker thread before
 * the adapter is told, so a layout pass may see a count that no longer holds; that pass is dropped
 * instead of crashing with "Inconsistency detected", and the next notify lays the list out again.
 */
public class MLinearLayoutManager extends LinearLayoutManager {

    public MLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            LogUtil.e("MLinearLayoutManager", e.getMessage());
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        // Returning false makes RecyclerView skip the pre-layout pass used for predictive change
        // animations, so each layout runs only once, against the current count.
        return false;
    }
}
