/*
 * Keeps one file-to-download row in step with a DownloadFileItem. setItemData and the selection
 * callback only OR bits into mDirtyFlags and request a rebind. executeBindings later snapshots and
 * clears those bits, then writes just the affected values into the cover image, name, size and
 * radio icon views. The item's isSelected observable is watched through local slot 0, so a
 * selection toggle repaints only the radio icon. Outside its initializer, mDirtyFlags is read and
 * changed only under the instance lock.
 */
package com.quamevan.btso.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ObservableField;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import core.transfer.app.binding.BindingAdapters;
import core.transfer.app.binding.DownloadFileItem;

import com.quamevan.btso.R;
import com.welnolio.browser.view.FullLineTextView;

public class ItemFileToDownloadBindingImpl extends ItemFileToDownloadBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * The card is matched by its id rather than a binding tag and lands in slot 5, after the root
     * in slot 0 and the four tagged views in slots 1 to 4.
     */
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cardv_item_img, 5);
    }
    @NonNull
    public final ConstraintLayout mboundView0;

    public ItemFileToDownloadBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 6 is the slot count: the root at 0, the tagged views at 1 to 4 and the card at 5.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    public ItemFileToDownloadBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 1 is the number of observable slots, matching the single updateRegistration(0, ...) in
        // executeBindings; each cast index must agree with the slot mapBindings filled.
        super(bindingComponent, root, 1
            , (CardView) bindings[5]
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (FullLineTextView) bindings[3]
            , (TextView) bindings[4]
            );
        // mapBindings has already located these views, so their binding tags are cleared; the card
        // was matched by id and is left as is.
        this.imgItemCover.setTag(null);
        this.ivRadioIc.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.tvFileName.setTag(null);
        this.tvFileSize.setTag(null);
        setRootTag(root);
        // Sets the full-refresh bit so the first executeBindings writes every view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigns rather than ORs: bit 0x4 alone passes both the 0x6 and 0x7 masks in
                // executeBindings, so every view is rewritten.
                mDirtyFlags = 0x4L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 2 is the id setItemData passes to notifyPropertyChanged; any other id is ignored and
        // reported with false.
        if (2 == variableId) {
            setItemData((DownloadFileItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItemData(@Nullable DownloadFileItem ItemData) {
        this.mItemData = ItemData;
        synchronized(this) {
            // Bit 0x2 passes both masks, so a new item refreshes name, size, icon and selection
            // and re-registers the isSelected listener.
            mDirtyFlags |= 0x2L;
        }
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Slot 0 is the only registered slot (isSelected); any other slot returns false
                // and schedules nothing.
                return onChangeItemDataIsSelected((ObservableField<Boolean>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemDataIsSelected(ObservableField<Boolean> ItemDataIsSelected, int fieldId) {
        // ObservableField.set notifies with id 0, so only that case marks bit 0x1; returning true
        // lets the base class schedule the rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags in one locked step means a change arriving during this
        // pass sets fresh bits for the next pass instead of being lost.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        String itemDataFileSize = null;
        int itemDataFileIcon = 0;
        Boolean ItemDataIsSelectedGet = null;
        String itemDataFileName = null;
        DownloadFileItem itemData = mItemData;
        ObservableField<Boolean> itemDataIsSelected = null;

        // Worked case: after only a selection change, dirtyFlags is 0x1, which passes 0x7 but
        // fails 0x6, so name, size and icon are neither read nor written and only the radio icon
        // updates.
        if ((dirtyFlags & 0x7L) != 0) {
            if ((dirtyFlags & 0x6L) != 0) {
                if (itemData != null) {
                    // read itemData.getFileSize()
                    itemDataFileSize = itemData.getFileSize();
                    // read itemData.getFileName()
                    itemDataFileName = itemData.getFileName();
                    // read itemData.getFileIcon()
                    itemDataFileIcon = itemData.getFileIcon();
                }
            }

            if (itemData != null) {
                // read itemData.isSelected()
                itemDataIsSelected = itemData.isSelected();
            }
            // Points slot 0 at the current item's isSelected field, or at null when there is no
            // item, so callbacks follow the item now bound.
            updateRegistration(0, itemDataIsSelected);

            if (itemDataIsSelected != null) {
                // read itemData.isSelected().get()
                ItemDataIsSelectedGet = itemDataIsSelected.get();
            }
        }
        // With no item these pass null strings and icon 0 to the adapters.
        if ((dirtyFlags & 0x6L) != 0) {
            BindingAdapters.setCoverImage(this.imgItemCover, itemDataFileIcon);
            TextViewBindingAdapter.setText(this.tvFileName, itemDataFileName);
            TextViewBindingAdapter.setText(this.tvFileSize, itemDataFileSize);
        }
        if ((dirtyFlags & 0x7L) != 0) {
            BindingAdapters.setSelectedState(this.ivRadioIc, ItemDataIsSelectedGet);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x4.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): itemData.isSelected
        flag 1 (0x2L): itemData
        flag 2 (0x4L): null
    flag mapping end*/
}
