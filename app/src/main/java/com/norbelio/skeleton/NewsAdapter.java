/*
 * Shows a fixed list of ten rows, each inflated from the news item layout and never bound to data,
 * so the list holds only placeholder rows.
 */
package com.norbelio.skeleton;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.ethanhua.skeleton.R;

public class NewsAdapter extends RecyclerView.Adapter<SimpleRcvViewHolder> {
    @NonNull
    @Override
    public SimpleRcvViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new SimpleRcvViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_news, viewGroup, false));
    }

    /**
     * Nothing is bound, so every row keeps the layout's default content.
     */
    @Override
    public void onBindViewHolder(@NonNull SimpleRcvViewHolder simpleRcvViewHolder, int i) {

    }

    @Override
    public int getItemCount() {
        return 10;
    }
}
