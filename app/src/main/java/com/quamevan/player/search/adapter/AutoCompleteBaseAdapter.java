package com.quamevan.player.search.adapter;

import android.widget.BaseAdapter;
import android.widget.Filterable;

/**
 * Base of the suggestion adapters an AutoCompleteTextView search bar takes
 * (SearchBarInputFragment.setAdapter).
 */
public abstract class AutoCompleteBaseAdapter extends BaseAdapter implements Filterable {
}
