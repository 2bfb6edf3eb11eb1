/*
 * Fills one bookmark row from a BookmarkItem. The checkbox's visibility and checked state and the
 * badge text follow three LiveData values of the item, while the title, URL and update time come
 * from its BookMark record. Observers, setItem and invalidateAll set bits in mDirtyFlags and
 * request a rebind; executeBindings clears those bits under the lock and rewrites only the
 * affected views. Slots 1 to 5 of the bindings array hold the bound checkbox and text views, and
 * sViewsWithIds places the icon and the popup anchor in slots 6 and 7.
 */
package com.quamevan.btso.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.quamevan.player.common.ResourceHelper;
import com.welnolio.browser.bookmark.BookmarkItem;

import com.quamevan.btso.R;
import com.altevia.player.db.user.bean.BookMark;

import java.util.Date;

public class BookmarkItemBindingImpl extends BookmarkItemBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;

    static {
        // The icon and the popup anchor have no expressions; they are only mapped so the
        // superclass fields can hold them.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.img_icon, 6);
        sViewsWithIds.put(R.id.popup_anchor, 7);
    }

    // 脏标记位：0x1 notifyCount，0x2 visible，0x4 checked，0x8 item，0x10 全部刷新
    public long mDirtyFlags = -1L;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public BookmarkItemBindingImpl(@Nullable DataBindingComponent idBindingComponent, @NonNull View root) {
        // mapBindings fills 8 slots, from the root at 0 to the popup anchor at 7.
        this(idBindingComponent, root, mapBindings(idBindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    public BookmarkItemBindingImpl(DataBindingComponent idBindingComponent, View root, Object[] bindings) {
        // 3 observed fields: notify count in slot 0, visibility in slot 1 and checked in slot 2.
        super(idBindingComponent, root, 3
                , (android.widget.CheckBox) bindings[1]
                , (android.widget.ImageView) bindings[6]
                , (android.view.View) bindings[7]
                , (com.quamevan.player.common.widget.BadgerTextView) bindings[5]
                , (android.widget.TextView) bindings[2]
                , (android.widget.TextView) bindings[4]
                , (android.widget.TextView) bindings[3]
        );
        this.cbBookmarkItem.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvPageUpdate.setTag(null);
        this.tvTitle.setTag(null);
        this.tvUpdateTime.setTag(null);
        this.tvUrl.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 16 is the full-refresh bit 0x10, which every mask in executeBindings (0x1f, 0x19,
            // 0x1a, 0x18, 0x1c) includes.
            mDirtyFlags = 16L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return mDirtyFlags != 0;
        }
    }

    /**
     * @param variableId 关联变量id
     * @param variable   关联变量值
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        boolean variableSet = true;
        // 1 is the id that setItem passes to notifyPropertyChanged; any other id returns false and
        // changes nothing.
        if (1 == variableId) {
            setItem((BookmarkItem) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setItem(@Nullable BookmarkItem Item) {
        this.mItem = Item;
        synchronized (this) {
            // Bit 0x8 is in every mask, so a new item refreshes every bound view and re-registers
            // all three LiveData slots.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    // LiveData 变化时将对应字段标记为脏数据
    @Override
    public boolean onFieldChange(int field, Object object, int fieldId) {
        // Each case handles the slot given to updateLiveDataRegistration; casts assume the
        // registered LiveData types.
        switch (field) {
            case 0:
                return onChangeItemNotifyCount((androidx.lifecycle.MutableLiveData<Integer>) object, fieldId);
            case 1:
                return onChangeItemVisible((androidx.lifecycle.MutableLiveData<Integer>) object, fieldId);
            case 2:
                return onChangeItemChecked((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeItemNotifyCount(androidx.lifecycle.MutableLiveData<Integer> ItemNotifyCount, int fieldId) {
        // Only a change of the value itself (fieldId 0) marks the notify-count bit.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemVisible(androidx.lifecycle.MutableLiveData<Integer> ItemVisible, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeItemChecked(androidx.lifecycle.MutableLiveData<Boolean> ItemChecked, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock lets changes during the rebind set new bits for
            // a later pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        BookmarkItem item = mItem;
        String javaLangStringStringValueOfItemNotifyCount = null;
        int itemVisibleGet = 0;
        boolean itemCheckedGet = false;
        String itemUpdateTimeText = null;
        String itemInfoTitle = null;
        String itemInfoUrl = null;

        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x19L) != 0) {
                // 0x19 covers notify count, item and full refresh; the badge reads
                // item.getState(), observed in slot 0.
                LiveData<Integer> itemNotifyCount = item != null ? item.getState() : null;
                updateLiveDataRegistration(0, itemNotifyCount);
                // safeUnbox maps a null value to 0, so a missing item or unset value shows "0".
                javaLangStringStringValueOfItemNotifyCount = String.valueOf(ViewDataBinding.safeUnbox(itemNotifyCount != null ? itemNotifyCount.getValue() : null));
            }
            if ((dirtyFlags & 0x1aL) != 0) {
                LiveData<Integer> itemVisible = item != null ? item.getCheckVisibility() : null;
                updateLiveDataRegistration(1, itemVisible);
                // A null value unboxes to 0, which is View.VISIBLE, so the checkbox shows when the
                // item or value is missing.
                itemVisibleGet = ViewDataBinding.safeUnbox(itemVisible != null ? itemVisible.getValue() : null);
            }
            // 0x18 is only item or full refresh: the BookMark fields are not LiveData, so they
            // refresh only when a new item is set or everything is invalidated.
            if ((dirtyFlags & 0x18L) != 0) {
                BookMark itemBookMark = item != null ? item.getBookMark() : null;
                Date itemBookMarkUpdateTime = null;
                // With no bookmark, title and URL stay null and are written as null to their text
                // views.
                if (itemBookMark != null) {
                    itemInfoTitle = itemBookMark.getTitle();
                    itemInfoUrl = itemBookMark.getUrl();
                    itemBookMarkUpdateTime = itemBookMark.getUpdate_time();
                }
                // 更新时间为空时按 0 格式化
                itemUpdateTimeText = ResourceHelper.formatTime(itemBookMarkUpdateTime != null ? itemBookMarkUpdateTime.getTime() : 0L);
            }
            if ((dirtyFlags & 0x1cL) != 0) {
                // 0x1c covers checked, item and full refresh; slot 2 is re-pointed at the new
                // item's LiveData.
                LiveData<Boolean> itemChecked = item != null ? item.getChecked() : null;
                updateLiveDataRegistration(2, itemChecked);
                itemCheckedGet = ViewDataBinding.safeUnbox(itemChecked != null ? itemChecked.getValue() : null);
            }
        }

        if ((dirtyFlags & 0x1aL) != 0) {
            // The LiveData integer is passed straight to setVisibility, so it must hold one of
            // View's visibility constants.
            this.cbBookmarkItem.setVisibility(itemVisibleGet);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbBookmarkItem, itemCheckedGet);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvPageUpdate, javaLangStringStringValueOfItemNotifyCount);
        }
        if ((dirtyFlags & 0x18L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvTitle, itemInfoTitle);
            // Title, update time and URL are written together because they share the 0x18 mask.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUpdateTime, itemUpdateTimeText);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.tvUrl, itemInfoUrl);
        }
    }

}
