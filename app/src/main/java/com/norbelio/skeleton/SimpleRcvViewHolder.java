/*
 * Row holder that caches its child views by id, so repeated lookups of one id skip the view-tree
 * search.
 */
package com.norbelio.skeleton;

import android.util.SparseArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class SimpleRcvViewHolder extends RecyclerView.ViewHolder {
    public final SparseArray<View> views = new SparseArray<>();
    public SimpleRcvViewHolder(@NonNull View itemView) {
        super(itemView);
    }

    /**
     * The cast is unchecked, so asking for the wrong view type fails at the caller. A null lookup
     * is stored too, but it is searched again on every call.
     */
    public <V extends View> V getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = itemView.findViewById(id);
            views.put(id, view);
        }
        return (V) view;
    }
}
