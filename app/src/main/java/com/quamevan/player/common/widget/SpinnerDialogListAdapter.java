/*
 * Backs the Spinner's drop-down list: it holds the items as Objects, tracks one selected index and
 * binds each row through ViewHolder.update. Row text and left icons come from the
 * Spinner.OnSpinnerItemListener given at construction, and the selected row also gets a check-mark
 * drawable on the right. A tap or long press on a row calls the OnItemClickListener set by the
 * Spinner. It then moves the selection to that row and redraws the whole list, so only one row
 * shows the mark.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quamevan.player.common.DisplayUtil;
import com.quamevan.player.common.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class SpinnerDialogListAdapter extends RecyclerView.Adapter<SpinnerDialogListAdapter.ViewHolder> {

    private List<Object> list;
    /**
     * Held while addItem, addItems and clear change the list.
     */
    private Lock itemLock = new ReentrantLock();
    /**
     * Index of the row drawn with the check mark. It is not range-checked, so a value outside the
     * list marks no row.
     */
    private int selectedPosition;
    private Context context;
    private Spinner.OnSpinnerItemListener onSpinnerItemListener;
    private OnItemClickListener onItemClickListener;
    private boolean widthMatchParent;

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Scans every item and compares its text with equals, so the last match wins: items "A", "B",
     * "A" with text "A" give 2. When nothing matches, the old index is kept.
     */
    public void setSelectedPosition(String text) {
        for (int i = 0; i<list.size(); i++) {
            if(onSpinnerItemListener.getItemText(list.get(i)).equals(text)) {
                selectedPosition = i;
            }
        }
    }

    /**
     * Spinner.init creates this only once, so the listener and the width mode stay the same for
     * the adapter's whole life.
     */
    public SpinnerDialogListAdapter(Context context, Spinner.OnSpinnerItemListener onSpinnerItemListener, boolean widthMatchParent) {
        this.context = context;
        list = new ArrayList<>();
        this.onSpinnerItemListener = onSpinnerItemListener;
        this.widthMatchParent = widthMatchParent;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void addItem(Object object) {
        itemLock.lock();
        list.add(object);
        itemLock.unlock();
    }

    public void addItems(List objects) {
        itemLock.lock();
        list.addAll(objects);
        itemLock.unlock();
    }

    public Object getItem(int index) {
        return list.get(index);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.widget_spinner_dialog_item_list, parent, false);
        // Each holder gets the listener and skips all binding if it is null.
        return new ViewHolder(view, onSpinnerItemListener);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The adapter passes itself so the row's click handlers can read and change the selection.
        holder.update(context, getItem(position), position, this, widthMatchParent, onItemClickListener);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public void clear() {
        itemLock.lock();
        list.clear();
        itemLock.unlock();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;
        private Spinner.OnSpinnerItemListener onSpinnerItemListener;

        public ViewHolder(View itemView, Spinner.OnSpinnerItemListener onSpinnerItemListener) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.spinner_item);
            this.onSpinnerItemListener = onSpinnerItemListener;
        }

        /**
         * Binds one row. It widens the text view when widthMatchParent is set and sets the item
         * text. It draws a 15 dp check mark on the right only for the selected index and a 15 dp
         * left icon from the listener.
         */
        public void update(final Context context,
                           Object object,
                           final int position,
                           final SpinnerDialogListAdapter spinner,
                           boolean widthMatchParent,
                           final OnItemClickListener onItemClickListener) {
            if(onSpinnerItemListener != null) {

                if (widthMatchParent) {
                    ViewGroup.LayoutParams lp = textView.getLayoutParams();
                    lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    textView.setLayoutParams(lp);
                }

                String text = onSpinnerItemListener.getItemText(object);
                textView.setText(onSpinnerItemListener.getItemText(object));
                Drawable rightDrawable = null;
                if (spinner.selectedPosition == position) {
                    rightDrawable = ContextCompat.getDrawable(context, R.drawable.ic_right);
                    rightDrawable.setBounds(0, 0, DisplayUtil.dp2px(context, 15), DisplayUtil.dp2px(context, 15));
                }
                Drawable leftDrawable = onSpinnerItemListener.getDrawable(Spinner.Location.LEFT, text, position);
                int size = DisplayUtil.dp2px(context, 15);
                leftDrawable.setBounds(0, 0, size, size);
                textView.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
                // The callback runs first, then the selection moves by position. A full refresh is
                // used instead of notifyItemChanged because the previously selected row must lose
                // its mark as well.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener != null) {
                            onItemClickListener.onChecked(v, position);
                        }

                        spinner.setSelectedPosition(position);
                        spinner.notifyDataSetChanged();
                    }
                });

                // A long press does the same as a tap and returns false, so the event is not
                // consumed.
                itemView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        if(onItemClickListener != null) {
                            onItemClickListener.onChecked(v, position);
                        }
                        spinner.setSelectedPosition(position);
                        spinner.notifyDataSetChanged();
                        return false;
                    }
                });
            }
        }
    }

    /**
     * Reports a tapped row with its view and the position captured when the row was bound.
     */
    public interface OnItemClickListener {
        void onChecked(View view, int position);
    }
}
