/*
 * Shows a list of hot search words as tappable rows and passes the tapped word to one registered
 * listener. RecyclerView calls onCreateViewHolder to inflate a row, then onBindViewHolder to put
 * the word at that position into the row's TextView and attach a click handler. The word list is
 * the caller's list, held by reference, so the caller must notify the adapter after changing it.
 * The listener may be set or replaced at any time, because the click handler reads the field only
 * when a tap happens.
 */
package com.quamevan.player.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Hot search words as chips (the keyword row layout); a tap hands the word on.
 */
public class HotSearchWordsAdapter extends RecyclerView.Adapter<HotSearchWordsAdapter.WordViewHolder> {

    private final Context context;
    /**
     * The caller's list, used as given: its size is the item count and its entries are shown in
     * order.
     */
    private final List<String> data;
    /**
     * Null until setOnItemClickListener is called; while it is null, taps do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public HotSearchWordsAdapter(Context context, List<String> data) {
        this.context = context;
        this.data = data;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, String words);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public WordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_keywords_show_normal_layout, parent, false);
        return new WordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final WordViewHolder holder, int position) {
        // The final local is what the click handler captures, so a tap reports the word this row
        // was last bound to.
        final String words = data.get(position);
        holder.tv.setText(words);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked at tap time rather than bind time, so a listener set after the rows were
                // bound still receives taps.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, words);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class WordViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        WordViewHolder(View itemView) {
            super(itemView);
            // The view holder looks up the TextView once, so binding does not search the row each
            // time.
            tv = itemView.findViewById(R.id.tv_item_gridview);
        }
    }
}
