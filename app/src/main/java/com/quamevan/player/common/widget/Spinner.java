/*
 * A check-box-styled drop-down selector whose checked state opens and closes a PopupWindow holding
 * a RecyclerView list backed by SpinnerDialogListAdapter. init must run first. It fills the
 * adapter, picks the initial selection, sets the label and compound drawables, and creates the
 * popup once. It wires checked to show(true) and popup dismissal to unchecked, so the two stay in
 * step. When a row is tapped, the adapter's callback updates this view's text and left icon
 * through the caller's OnSpinnerItemListener, which also supplies each item's text and icons.
 */
package com.quamevan.player.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.quamevan.player.common.DisplayUtil;
import com.quamevan.player.common.R;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.VideoUtil;
import com.quamevan.player.common.widget.ripple.RippleCheckBox;

import java.util.List;

public class Spinner extends RippleCheckBox {

    private RecyclerView recyclerView;
    private PopupWindow popupWindow;
    private SpinnerDialogListAdapter spinnerDialogListAdapter;

    /**
     * Each constructor removes the button drawable and starts unchecked, so the list stays closed
     * until the user taps the view.
     */
    public Spinner(Context context) {
        super(context);
        setButtonDrawable(null);
        setChecked(false);
    }

    public Spinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setButtonDrawable(null);
        setChecked(false);
    }

    public Spinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setButtonDrawable(null);
        setChecked(false);
    }

    /**
     * Uses wrap-content width and keeps the view's current right drawable.
     */
    public void init(String initSource,
                     List list,
                     final OnSpinnerItemListener onSpinnerItemListener) {
        init(initSource, list, onSpinnerItemListener, false);
    }

    public void init(String initSource,
                     List list,
                     final OnSpinnerItemListener onSpinnerItemListener,
                     final boolean widthMatchParent) {
        init(initSource, list, onSpinnerItemListener, widthMatchParent, null);
    }

    /**
     * Can be called again to replace the items. The list view, adapter and popup are built only on
     * the first call, so widthMatchParent and the adapter's OnSpinnerItemListener come from that
     * call, while the row-tap handler is replaced every time.
     */
    public void init(String initSource,
                     List list,
                     final OnSpinnerItemListener onSpinnerItemListener,
                     final boolean widthMatchParent,
                     Drawable nDrawableRight) {
        // The layout is inflated on every call, but only the first call's copy is wired to the
        // list and the popup.
        View contentView = LayoutInflater.from(getContext())
                .inflate(R.layout.widget_spinner_dialog,
                null);
        if (recyclerView == null) {
            recyclerView = (RecyclerView) contentView.findViewById(android.R.id.list);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setHasFixedSize(true);
            recyclerView.setFocusable(true);
            ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();
            lp.width = widthMatchParent ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
            recyclerView.setLayoutParams(lp);
            spinnerDialogListAdapter = new SpinnerDialogListAdapter(getContext(), onSpinnerItemListener, widthMatchParent);
            recyclerView.setAdapter(spinnerDialogListAdapter);
        }

        // Clearing before adding replaces the items instead of appending; items are raw Objects
        // that the listener turns into text.
        spinnerDialogListAdapter.clear();
        for (Object object:list) {
            spinnerDialogListAdapter.addItem(object);
        }
        spinnerDialogListAdapter.notifyDataSetChanged();

        // An empty initSource selects row 0. Otherwise the row whose item text equals initSource
        // is selected, and if none matches, the previous selection stays.
        if(TextUtil.isEmpty(initSource)) {
            spinnerDialogListAdapter.setSelectedPosition(0);
        } else {
            spinnerDialogListAdapter.setSelectedPosition(initSource);
        }
        setText(initSource);
        // The left icon comes from VideoUtil for initSource and is sized to a 15 dp square, the
        // same size the list rows use.
        Drawable leftDrawable = VideoUtil.getOriginDrawable(initSource);
        int size = DisplayUtil.dp2px(getContext(), 15);
        leftDrawable.setBounds(0, 0, size, size);
        setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCompoundDrawablePadding(DisplayUtil.dp2px(getContext(), 3));

        // Before a supplied right drawable replaces slot 2 (order left, top, right, bottom), it
        // takes the intrinsic size of the current right drawable, when there is one.
        if(getCompoundDrawables()[2] != null && nDrawableRight != null) {
            nDrawableRight.setBounds(0, 0,
                    getCompoundDrawables()[2].getIntrinsicWidth(),
                    getCompoundDrawables()[2].getIntrinsicHeight());
        }

        setCompoundDrawables(leftDrawable,
                getCompoundDrawables()[1],
                nDrawableRight == null ? getCompoundDrawables()[2] : nDrawableRight,
                getCompoundDrawables()[3]);

        spinnerDialogListAdapter.notifyItemChanged(spinnerDialogListAdapter.getSelectedPosition());
        spinnerDialogListAdapter.setOnItemClickListener(new SpinnerDialogListAdapter.OnItemClickListener() {
            @Override
            public void onChecked(View view, int position) {
                onSpinnerItemListener.onChecked(view, position);
                String text = onSpinnerItemListener.getItemText(spinnerDialogListAdapter.getItem(position));
                setText(text);
                Drawable lDrawable = onSpinnerItemListener.getDrawable(Location.LEFT, text, position);
                Drawable rDrawalbe = getCompoundDrawables()[2];
                // The selection is set by text here, but the adapter's click handler sets it again
                // by position right after this callback returns, so the position wins.
                spinnerDialogListAdapter.setSelectedPosition(text);
                spinnerDialogListAdapter.notifyItemChanged(position);

                int size = DisplayUtil.dp2px(getContext(), 15);
                lDrawable.setBounds(0, 0, size, size);
                int rWidth = rDrawalbe.getIntrinsicWidth();
                int rHeight = rDrawalbe.getIntrinsicHeight();
                rDrawalbe.setBounds(0, 0, rWidth, rHeight);
                setCompoundDrawables(lDrawable, null, rDrawalbe, null);
            }
        });

        if(popupWindow == null) {
            popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.WRAP_CONTENT,
                    WindowManager.LayoutParams.WRAP_CONTENT, true);

            popupWindow.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.shap_spinner_background));
            popupWindow.setTouchable(true);

            popupWindow.update();

            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setOutsideTouchable(true);

            //设置可以获取焦点
            popupWindow.setFocusable(true);

            // Closing through an outside touch or the back key unchecks the view. That fires the
            // checked listener with false, which calls show(false) on the already closed window.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setChecked(false);
                }
            });
        }
        // Checking opens the list just below this view; unchecking closes it.
        setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                show(isChecked);
            }
        });
    }

    /**
     * Returns null for an index at or past the item count.
     */
    public Object getItem(int index) {
        return  spinnerDialogListAdapter.getItemCount() > index ? spinnerDialogListAdapter.getItem(index) : null;
    }

    public void clear() {
        if(spinnerDialogListAdapter != null) {
            spinnerDialogListAdapter.clear();
        }
    }

    /**
     * Until init has built the popup, both opening and closing only show a "wait for initialized"
     * toast.
     */
    public void show(boolean isShow) {
        if(popupWindow != null){
            if(isShow) {
                popupWindow.showAsDropDown(this);
            } else {
                popupWindow.dismiss();
            }
        } else {
            Toast.makeText(getContext(), getContext().getString(R.string.wait_for_initialized), Toast.LENGTH_SHORT).show();
        }
    }

    public void notifyDataSetChanged() {
        spinnerDialogListAdapter.notifyDataSetChanged();
    }

    /**
     * Supplies the text and the icons for each item, on top of the row-tap callback it inherits.
     */
    public interface OnSpinnerItemListener extends SpinnerDialogListAdapter.OnItemClickListener {
        String getItemText(Object object);
        Drawable getDrawable(Location location, String itemText, int position);
    }

    /**
     * Only LEFT is passed anywhere in this code.
     */
    public enum Location {
        LEFT, TOP, RIGHT, BOTTOM;
    }
}
