/*
 * Keeps one loading-file row in step with a LoadingFileItem and three observable fields on it:
 * load size, selection and progress. Setters and field callbacks only OR bits into mDirtyFlags and
 * request a rebind. executeBindings then snapshots and clears the bits and, per bit group,
 * re-reads only the values those bits affect. It writes them into the cover, name, radio icon,
 * play label, progress bar and progress text. The three observables sit in slots 0, 1 and 2, so
 * each callback maps to one flag.
 */
package com.quamevan.btso.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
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
import core.transfer.app.binding.LoadingFileItem;

import com.quamevan.btso.R;
import com.welnolio.browser.view.FullLineTextView;

public class LoadingFileBindingImpl extends LoadingFileBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new SparseIntArray();
        // The card is matched by id and placed in slot 7, after the root at 0 and the six tagged
        // views at 1 to 6.
        sViewsWithIds.put(R.id.cardv_item_img, 7);
    }
    @NonNull
    public final ConstraintLayout mboundView0;

    public LoadingFileBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }
    public LoadingFileBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // 3 matches the three observable slots; each cast index must agree with the slot
        // mapBindings assigned, e.g. the progress bar at 4 and the play label at 6.
        super(bindingComponent, root, 3
            , (CardView) bindings[7]
            , (ImageView) bindings[1]
            , (ImageView) bindings[2]
            , (ProgressBar) bindings[4]
            , (TextView) bindings[6]
            , (FullLineTextView) bindings[3]
            , (TextView) bindings[5]
            );
        this.imgItemCover.setTag(null);
        this.ivRadioIc.setTag(null);
        this.mboundView0 = (ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.progressLoading.setTag(null);
        this.tvDowningPlay.setTag(null);
        this.tvFileName.setTag(null);
        this.tvProgress.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 alone passes every group mask (0x18, 0x19, 0x1a, 0x1c), so the first pass
                // writes all views.
                mDirtyFlags = 0x10L;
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
        // 1 is the id setItem passes to notifyPropertyChanged; other ids return false.
        if (1 == variableId) {
            setItem((LoadingFileItem) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable LoadingFileItem Item) {
        this.mItem = Item;
        synchronized(this) {
            // 0x8 is part of every group mask, so a new item re-reads all values and re-registers
            // all three listeners.
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot numbers match the updateRegistration calls in executeBindings: 0 load size, 1
        // selection, 2 progress; an unknown slot returns false.
        switch (localFieldId) {
            case 0 :
                return onChangeItemLoadSize((ObservableField<Long>) object, fieldId);
            case 1 :
                return onChangeItemIsSelected((ObservableField<Boolean>) object, fieldId);
            case 2 :
                return onChangeItemProcess((ObservableField<Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemLoadSize(ObservableField<Long> ItemLoadSize, int fieldId) {
        // Only id 0, which ObservableField.set sends, marks bit 0x1; returning true lets the base
        // class schedule the rebind.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemIsSelected(ObservableField<Boolean> ItemIsSelected, int fieldId) {
        // Same rule for selection, marking bit 0x2.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemProcess(ObservableField<Integer> ItemProcess, int fieldId) {
        // Same rule for progress, marking bit 0x4.
        if (fieldId == 0) {
            synchronized(this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // Reading and zeroing the flags together keeps any change made during this pass for the
        // next one.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Boolean itemIsSelectedGet = null;
        int itemProcessGetInt = 0;
        Long itemLoadSizeGet = null;
        long itemTotalLoadSize = 0;
        int itemLoadIcon = 0;
        String itemFilename = null;
        ObservableField<Long> itemLoadSize = null;
        LoadingFileItem item = mItem;
        Integer itemProcessGet = null;
        ObservableField<Boolean> itemIsSelected = null;
        ObservableField<Integer> itemProcess = null;

        // 0x1f is the union of all five bits.
        if ((dirtyFlags & 0x1fL) != 0) {

            // Name and icon are plain getters, not observables, so they refresh only for a new
            // item (0x8) or a full invalidate (0x10).
            if ((dirtyFlags & 0x18L) != 0) {

                    if (item != null) {
                        // read item.getFileName()
                        itemFilename = item.getFileName();
                        // read item.getFileIcon()
                        itemLoadIcon = item.getFileIcon();
                    }
            }
            // Total size is read in the load-size group so the progress text always gets a
            // matching pair: a load-size change (0x1) re-reads both, while a selection change
            // (0x2) skips them.
            if ((dirtyFlags & 0x19L) != 0) {

                    if (item != null) {
                        // read item.getLoadSize()
                        itemLoadSize = item.getLoadSize();
                        // read item.getTotalSize()
                        itemTotalLoadSize = item.getTotalSize();
                    }

                // Points slot 0 at the current item's load-size field, or at null without an item,
                // so callbacks follow the item now bound.
                updateRegistration(0, itemLoadSize);

                if (itemLoadSize != null) {
                    // read item.getLoadSize().get()
                    itemLoadSizeGet = itemLoadSize.get();
                }
            }
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (item != null) {
                        // read item.isSelected()
                        itemIsSelected = item.isSelected();
                    }

                updateRegistration(1, itemIsSelected);

                if (itemIsSelected != null) {
                    // read item.isSelected().get()
                    itemIsSelectedGet = itemIsSelected.get();
                }
            }
            if ((dirtyFlags & 0x1cL) != 0) {

                    if (item != null) {
                        // read item.getProcess()
                        itemProcess = item.getProcess();
                    }

                updateRegistration(2, itemProcess);

                // A null item or field leaves itemProcessGet null; safeUnbox then yields 0, so the
                // bar resets to 0 instead of failing on unboxing.
                if (itemProcess != null) {
                    // read item.getProcess().get()
                    itemProcessGet = itemProcess.get();
                }

                // read safeUnbox(item.getProcess().get())
                itemProcessGetInt = ViewDataBinding.safeUnbox(itemProcessGet);
            }
        }
        if ((dirtyFlags & 0x18L) != 0) {
            BindingAdapters.setCoverImage(this.imgItemCover, itemLoadIcon);
            TextViewBindingAdapter.setText(this.tvFileName, itemFilename);
        }
        // The radio icon and the play label both take the same selection value, which may be null.
        if ((dirtyFlags & 0x1aL) != 0) {
            BindingAdapters.setSelectedState(this.ivRadioIc, itemIsSelectedGet);
            BindingAdapters.setSelectedState(this.tvDowningPlay, itemIsSelectedGet);
        }
        // Worked case: setting progress to 40 marks 0x4, and dirtyFlags 0x4 passes only 0x1c, so
        // just setProgress(40) runs.
        if ((dirtyFlags & 0x1cL) != 0) {
            this.progressLoading.setProgress(itemProcessGetInt);
        }
        // Load size is passed as is and may be null; total size is 0 when there is no item.
        if ((dirtyFlags & 0x19L) != 0) {
            BindingAdapters.setProgressText(this.tvProgress, itemLoadSizeGet, itemTotalLoadSize);
        }
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x10.
     */
    public  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item.loadSize
        flag 1 (0x2L): item.isSelected
        flag 2 (0x4L): item.process
        flag 3 (0x8L): item
        flag 4 (0x10L): null
    flag mapping end*/
}
