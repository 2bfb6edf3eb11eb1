package com.welnolio.browser.download;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public class ItemBindingViewHolder extends RecyclerView.ViewHolder {

    public final SparseArray<View> views = new SparseArray<>();

    public ViewDataBinding binding;

    public Object data;

    public ItemBindingViewHolder(View itemView, ViewDataBinding binding) {
        super(itemView);
        this.binding = binding;
    }

    public ViewDataBinding getBinding() {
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
