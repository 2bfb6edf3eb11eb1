/*
 * A pluggable row renderer for the film lists. One prototype hands out copies, each copy holds the
 * views of one holder and refills them for each position, and the prototype also tells the list's
 * query which optional columns to load.
 */
package com.quamevan.player.filter;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import java.util.List;
import java.util.Map;

/**
 * Draws one row of a film list in place of FilteredFilmListAdapter's default row. The adapter asks
 * a new controller per view holder (newInstance), inflates getLayoutId(), then calls bindView once
 * and update on every bind.
 */
public interface FilterItemController {

    /**
     * A fresh controller for one more view holder.
     */
    FilterItemController newInstance();

    /**
     * Finds the row's views in the inflated layout.
     */
    void bindView(View view);

    /**
     * Fills the row with data.get(position); clicks go to onItemClickListener.
     */
    void update(Context context, List data, int position, FilteredFilmListAdapter.OnItemClickListener onItemClickListener);

    /**
     * Row layout; 0 or less keeps the adapter's default layout.
     */
    int getLayoutId();

    /**
     * Which optional columns the film query must read (column name to shown or not).
     */
    Map<String, Boolean> getDisplayStateMap();

    /**
     * The Activity given through setActivity, for rows that need more than the Context passed to
     * update.
     */
    Activity getActivity();

    void setActivity(Activity activity);
}
