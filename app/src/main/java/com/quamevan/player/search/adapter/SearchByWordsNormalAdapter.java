/*
 * Adapter for a grid of search keywords, categories or regions, whose kind is decided once in the
 * constructor from the list's second element. A constructor flag picks one of two item layouts,
 * plain or with a delete button, and onBindViewHolder fills whichever holder type that produced.
 * getSpanSize lets a grid layout give short strings fewer columns than long ones. Taps are
 * forwarded, with the holder's position at tap time, to an optional OnItemClickListener.
 */
package com.quamevan.player.search.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.quamevan.player.search.R;
import com.altevia.player.db.film.bean.Category;
import com.altevia.player.db.film.bean.Region;

import java.util.List;

/**
 * description  给搜索页面提供适配器
 */
public class SearchByWordsNormalAdapter extends RecyclerView.Adapter {

    private Context context;
    /**
     * Held as given, not copied; may mix Strings with Category or Region objects.
     */
    private List data;

    /**
     * At most one flag is set; when the second element is none of the three types, none is set and
     * onBindViewHolder writes no text into plain items.
     */
    private boolean DATA_TYPE_STRING = false;
    private boolean DATA_TYPE_CATEGORY = false;
    private boolean DATA_TYPE_REGION = false;

    /**
     * True selects the plain layout and ItemViewHolder; false selects the delete layout and
     * ItemWithDeleteViewHolder.
     */
    boolean setItemLeftIcon = true;

    public SearchByWordsNormalAdapter(Context context, List data) {
        this.context = context;
        this.data = data;
        // Index 1 is inspected rather than 0, so a list starting with a String and followed by
        // Category items is classed as Category, and binding still shows that String; a null list
        // or one with fewer than two elements is treated as strings.
        if (data != null && data.size() > 1) {
            if (data.get(1) instanceof String) {
                DATA_TYPE_STRING = true;
            } else if (data.get(1) instanceof Category) {
                DATA_TYPE_CATEGORY = true;
            } else if (data.get(1) instanceof Region) {
                DATA_TYPE_REGION = true;
            }
        }else {
            DATA_TYPE_STRING = true;
        }
    }
    /**
     * Same type detection as the other constructor, plus the layout choice.
     */
    public SearchByWordsNormalAdapter(Context context, List data, Boolean setItemLeftIcon) {
        this.context = context;
        this.data = data;
        this.setItemLeftIcon = setItemLeftIcon;

        if (data != null && data.size() > 1) {
            if (data.get(1) instanceof String) {
                DATA_TYPE_STRING = true;
            } else if (data.get(1) instanceof Category) {
                DATA_TYPE_CATEGORY = true;
            } else if (data.get(1) instanceof Region) {
                DATA_TYPE_REGION = true;
            }
        }else {
            DATA_TYPE_STRING = true;
        }
    }

    /**
     * Returns grid columns per item: in string mode, under 3 characters gives 1, 3 to 6 gives 2, 7
     * or more gives 3, so "ab" → 1, "abcd" → 2, "abcdefg" → 3; other modes always return 1.
     */
    public int getSpanSize(int position) {
        int spanSize = 3;
        if (DATA_TYPE_STRING) {
            String data_item = "";
            // A position past the end or a null item counts as an empty string, giving span 1.
            if (data.size()>position && data.get(position) != null) {
                data_item = data.get(position).toString();
            }
            if (data_item.length() < 7) {
                if (data_item.length() >= 3 && data_item.length() < 7) {
                    spanSize = 2;
                } else {
                    spanSize = 1;
                }
            }
        } else {
            spanSize = 1;
        }
        return spanSize;
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemDeleteClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private OnItemClickListener onItemClickListener;

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int itemLayId;
        if (setItemLeftIcon) {
            itemLayId = R.layout.item_search_keywords_show_normal_layout;
        } else {
            itemLayId = R.layout.item_search_keywords_show_normal_with_delete_layout;
        }
        View view = LayoutInflater.from(context).inflate(itemLayId, parent, false);
        // Layout and holder class both follow setItemLeftIcon, so onBindViewHolder tells the two
        // layouts apart by holder class.
        return setItemLeftIcon?new ItemViewHolder(view):new ItemWithDeleteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof ItemViewHolder) {
            if (DATA_TYPE_STRING) {
                ((ItemViewHolder) holder).tv.setText(data.get(position).toString());
            } else if (DATA_TYPE_CATEGORY) {
                // In category or region mode a String entry is still shown as text; an entry of
                // another type sets nothing, so a recycled view keeps its old text.
                if (data.get(position) instanceof String) {
                    ((ItemViewHolder) holder).tv.setText(data.get(position).toString());
                } else if (data.get(position) instanceof Category) {
                    ((ItemViewHolder) holder).tv.setText(((Category) data.get(position)).getName());
                }
            } else if (DATA_TYPE_REGION) {
                if (data.get(position) instanceof String) {
                    ((ItemViewHolder) holder).tv.setText(data.get(position).toString());
                } else if (data.get(position) instanceof Region) {
                    ((ItemViewHolder) holder).tv.setText(((Region) data.get(position)).getName());
                }
            }

            if (onItemClickListener != null) {
                ((ItemViewHolder) holder).tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads the position at tap time instead of the bound position, which can
                        // be stale after items move.
                        int pos = holder.getLayoutPosition();
                        onItemClickListener.onItemClick(((ItemViewHolder) holder).tv, pos);
                    }
                });

                ((ItemViewHolder) holder).tv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Returning false leaves the long press unconsumed, so the tap still
                        // reaches the click listener on release.
                        return false;
                    }
                });
            }
            return;
        }
        if (holder instanceof ItemWithDeleteViewHolder) {

            // The delete layout only receives text in string mode.
            if (DATA_TYPE_STRING) {
                ((ItemWithDeleteViewHolder) holder).tv.setText(data.get(position).toString());
            }
            if (onItemClickListener != null) {
                ((ItemWithDeleteViewHolder) holder).tv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int pos = holder.getLayoutPosition();
                        onItemClickListener.onItemClick(((ItemWithDeleteViewHolder) holder).tv, pos);
                    }
                });
                ((ItemWithDeleteViewHolder) holder).tv.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        return false;
                    }
                });
            }
            ((ItemWithDeleteViewHolder) holder).ic_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reports the tapped row by its layout position at tap time.
                    int pos = holder.getLayoutPosition();
                    onItemClickListener.onItemDeleteClick(view, pos);
                }
            });
        }
    }

    /**
     * Holder for the plain layout, holding only the text cell.
     */
    class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        public ItemViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_item_gridview);
        }
    }

    /**
     * Holder for the delete layout, with the same text id plus the delete button.
     */
    class ItemWithDeleteViewHolder extends RecyclerView.ViewHolder{
        ImageButton ic_delete;
        TextView tv;

        public ItemWithDeleteViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.tv_item_gridview);
            ic_delete = itemView.findViewById(R.id.ic_delete);
        }
    }
}
