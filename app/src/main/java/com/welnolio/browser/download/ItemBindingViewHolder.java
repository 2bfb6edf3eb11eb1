/*
 * A RecyclerView row holder that keeps the row's binding, an untyped data object and an int-keyed
 * map of views.
 */
package com.welnolio.browser.download;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView row backed by a data binding of type {@code T}, with the row's data object.
 */
public class ItemBindingViewHolder<T extends ViewDataBinding> extends RecyclerView.ViewHolder {

    /**
     * Starts empty, and nothing in this class adds to it.
     */
    public final SparseArray<View> views = new SparseArray<>();

    public T binding;

    /**
     * Stays null until setData is called, and callers must cast it themselves.
     */
    public Object data;

    public ItemBindingViewHolder(View itemView, T binding) {
        super(itemView);
        this.binding = binding;
    }

    public T getBinding() {
        return binding;
    }

    public Object getData() {
        return data;
    }

    public SparseArray<View> getViews() {
        return views;
    }

    public void setData(Object data) {
        this.data = data;
    }

}
