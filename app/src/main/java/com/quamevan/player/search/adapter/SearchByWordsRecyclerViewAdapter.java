/*
 * Shows a list as a grid of radio buttons and marks one as checked. Labels come from plain Strings
 * or from the names of Category or Region elements, with the kind of list judged on each bind from
 * its second element. clickPosition holds the checked index; setSelectItem changes it, and the
 * change shows on the next bind. Clicks and long presses go to the listener, which must be set
 * before items are bound.
 */
package com.quamevan.player.search.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.quamevan.player.search.R;
import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Region;

import java.util.List;

/**
 * 描述: 给搜索页面提供适配器
 */
public class SearchByWordsRecyclerViewAdapter extends RecyclerView.Adapter {

    private static final String TAG = "SearchByWordsRecyclerViewAdapter";

    private Context context;
    private List data;

    /**
     * With fewer than two elements no flag is set, so binding falls through to the plain toString
     * branch.
     */
    private boolean DATA_TYPE_STRING = false;
    private boolean DATA_TYPE_CATEGORY = false;

    private boolean DATA_TYPE_REGION = false;
    /**
     * Starts at 0, so the first item is checked until setSelectItem is called.
     */
    private int clickPosition = 0;

    /**
     * Only stores the list reference, so later changes to the list show in getItemCount and binds;
     * the data type is not detected here.
     */
    public SearchByWordsRecyclerViewAdapter(Context context, List data) {
        this.context = context;
        this.data = data;
    }

    /**
     * Type is taken from the element at index 1. Flags are only ever set, never cleared, so once a
     * type is seen it stays.
     */
    private void getTypeForData(List data) {
        if (data != null && data.size() > 1) {
            if (data.get(1) instanceof String) {
                DATA_TYPE_STRING = true;
            } else if (data.get(1) instanceof Category) {
                DATA_TYPE_CATEGORY = true;
            } else if (data.get(1) instanceof Region) {
                DATA_TYPE_REGION = true;
            }
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        // Reads the list's current size each time, so the list must not be null.
        return data.size();
    }

    /**
     * Only stores the position; the items must be rebound before the new check state shows.
     */
    public void setSelectItem(int position) {
        this.clickPosition = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every item uses the same layout; viewType is not consulted.
        View view = LayoutInflater.from(context).inflate(R.layout.item_search_keywordshow_layout, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Detection runs on every bind rather than in the constructor, so elements added after
        // construction are still typed.
        getTypeForData(data);
        if (holder instanceof SearchByWordsRecyclerViewAdapter.ItemViewHolder) {
            // Category is tested before Region, so if both flags have ever been set the Category
            // branch wins.
            if (DATA_TYPE_CATEGORY) {
                // An element that is neither a String nor a Category leaves the button with
                // whatever text it already had.
                if (data.get(position) instanceof String) {
                    ((SearchByWordsRecyclerViewAdapter.ItemViewHolder) holder).radioButton.setText(data.get(position).toString());
                } else if (data.get(position) instanceof Category) {
                    ((SearchByWordsRecyclerViewAdapter.ItemViewHolder) holder).radioButton.setText(((Category) data.get(position)).getName());
                }
            } else if (DATA_TYPE_REGION) {
                // In a Region list, a String element such as a leading label is shown by its own
                // text.
                if (data.get(position) instanceof String) {
                    ((ItemViewHolder) holder).radioButton.setText(data.get(position).toString());
                } else if (data.get(position) instanceof Region) {
                    ((ItemViewHolder) holder).radioButton.setText(((Region) data.get(position)).getName());
                }
            } else {
                ((SearchByWordsRecyclerViewAdapter.ItemViewHolder) holder).radioButton.setText(data.get(position).toString());
            }
            // The checked state is set both ways because a recycled holder keeps its previous
            // state.
            if (position == clickPosition) {
                ((SearchByWordsRecyclerViewAdapter.ItemViewHolder) holder).radioButton.setChecked(true);
            } else {
                ((SearchByWordsRecyclerViewAdapter.ItemViewHolder) holder).radioButton.setChecked(false);
            }
            ((SearchByWordsRecyclerViewAdapter.ItemViewHolder) holder).radioButton.setTag(position);

            // Handlers are attached only during a bind with a listener present, so a listener set
            // after items are bound reaches them only once they are bound again.
            if (onItemClickListener != null) {
                ((SearchByWordsRecyclerViewAdapter.ItemViewHolder) holder).radioButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // For example, if an item bound at position 3 is shown at position 2 after
                        // a removal, the listener gets 2, not 3.
                        int pos = holder.getLayoutPosition();
                        onItemClickListener.onItemClick(((ItemViewHolder) holder).radioButton, pos);
                    }
                });

                ((ItemViewHolder) holder).radioButton.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // The long press is reported to the listener with the layout position read
                        // at press time, the same way clicks are.
                        int pos = holder.getLayoutPosition();
                        onItemClickListener.onItemLongClick(((ItemViewHolder) holder).radioButton, pos);
                        // The listener is told about the long press, but false is returned so the
                        // press is not consumed.
                        return false;
                    }
                });
            }
        }
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        RadioButton radioButton;

        public ItemViewHolder(View itemView) {
            super(itemView);
            // The radio button is found under the id tv_item_gridview, which is also the id used
            // for the text view in the other search adapter.
            radioButton = itemView.findViewById(R.id.tv_item_gridview);
        }
    }
}
