/*
 * Binds one sniffed-link row to an item whose speed, up, count and dlState are LiveData, and
 * refreshes only the views whose inputs changed. Each input owns a bit in mDirtyFlags: 0x1 speed,
 * 0x2 dlState, 0x4 count, 0x8 up, 0x10 the item itself and 0x20 a full refresh. setItem and the
 * LiveData change handlers only set bits and ask for a rebind. executeBindings later takes and
 * clears those bits under the object lock, re-reads the item, moves each LiveData observer to the
 * current item and writes texts and visibilities for the views its masks select.
 */
package com.quamevan.btso.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.quamevan.player.common.ResourceHelper;
import app.ui.binding.adapter.DownloadBindingAdapters;

import com.quamevan.btso.R;
import com.quamevan.player.common.widget.IconFontTextView;

public class SnifferLinkBindingImpl extends SnifferLinkBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Views with an id but no bound expression are found by id and put at slots 6 to 11 of the
        // bindings array; slots 0 to 5 are the tagged views, with the root at slot 0.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_img, 6);
        sViewsWithIds.put(R.id.tv_name, 7);
        sViewsWithIds.put(R.id.tv_url, 8);
        sViewsWithIds.put(R.id.cl_dl_info, 9);
        sViewsWithIds.put(R.id.tv_dl_info_copy, 10);
        sViewsWithIds.put(R.id.cb_dl, 11);
    }
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final TextView tvDlSeparator;

    public SnifferLinkBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the view tree once and returns a 12-element array indexed by tag
        // number and by the sViewsWithIds table; the second constructor unpacks that array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds));
    }
    public SnifferLinkBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of LiveData slots watched through updateLiveDataRegistration (0
        // speed, 1 dlState, 2 count, 3 up), and it must agree with the cases in onFieldChange.
        super(bindingComponent, root, 4
            , (CheckBox) bindings[11]
            , (ConstraintLayout) bindings[9]
            , (ImageButton) bindings[5]
            , (ImageView) bindings[6]
            , (TextView) bindings[1]
            , (IconFontTextView) bindings[4]
            , (TextView) bindings[10]
            , (IconFontTextView) bindings[3]
            , (TextView) bindings[7]
            , (TextView) bindings[8]
            );
        // Each bound view's tag is reset to null once mapBindings has used it to locate that view.
        this.ibDl.setTag(null);
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvDlSeparator = (TextView) bindings[2];
        this.tvDlSeparator.setTag(null);
        this.tvCount.setTag(null);
        this.tvDlDown.setTag(null);
        this.tvDlUp.setTag(null);
        // By this point the field initializer has set every bit of mDirtyFlags, and invalidateAll
        // narrows it to 0x20. setRootTag lets the root view be mapped back to this binding.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Every mask tested in executeBindings contains 0x20, so the next pass recomputes
                // and writes every bound view.
                mDirtyFlags = 0x20L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending, including one that a LiveData change sets while a
            // pass is running.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // 1 is the id of the item variable
        if (1 == variableId) {
            setItem((com.welnolio.browser.sniffer.model.SnifferLinkBinding) variable);
        }
        else {
            // Returning false tells the caller that this binding has no variable with that id.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable com.welnolio.browser.sniffer.model.SnifferLinkBinding Item) {
        // mItem is stored before the flag, so the pass requested below reads the new item. Bit
        // 0x10 is in every executeBindings mask, so all item-derived values are rebuilt.
        // notifyPropertyChanged(1) informs property observers of the item.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x10L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the slot number given to updateLiveDataRegistration; an unknown slot
        // returns false and nothing is rebound.
        switch (localFieldId) {
            case 0 :
                return onChangeItemSpeed((MutableLiveData<Double>) object, fieldId);
            case 1 :
                return onChangeItemDlState((MutableLiveData<Integer>) object, fieldId);
            case 2 :
                return onChangeItemCount((MutableLiveData<Long>) object, fieldId);
            case 3 :
                return onChangeItemUp((MutableLiveData<Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemSpeed(MutableLiveData<Double> ItemSpeed, int fieldId) {
        // Only fieldId 0, a change of the LiveData value as a whole, marks speed dirty; returning
        // true lets the base class schedule executeBindings.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x2 feeds only the download-state adapter on ibDl.
     */
    private boolean onChangeItemDlState(MutableLiveData<Integer> ItemDlState, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x4 feeds only the tvCount text.
     */
    private boolean onChangeItemCount(MutableLiveData<Long> ItemCount, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    /**
     * Bit 0x8 feeds the tvDlUp text and visibility and, together with speed, the visibility of the
     * separator and tvDlDown.
     */
    private boolean onChangeItemUp(MutableLiveData<Integer> ItemUp, int fieldId) {
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        // The flags are copied and cleared under the lock, so a change that arrives while views
        // are being written sets new bits and gets its own pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A local whose block is skipped keeps its default of null, 0 or false, but each one
        // reaches a view only under the same mask that computed it.
        LiveData<Double> ItemSpeed = null;
        java.lang.String tvDlDownAndroidStringDlLinkSpeedTvDlDownResourcesGetStringRDlLinkSpeedItemSpeed = null;
        LiveData<Integer> ItemDlState = null;
        int tvDlDownVisibility = 0;
        java.lang.Long ItemCountGetValue = null;
        // With a null item every LiveData reference stays null, so every observer slot is dropped
        // and every value falls back to null or zero.
        com.welnolio.browser.sniffer.model.SnifferLinkBinding item = mItem;
        LiveData<Long> ItemCount = null;
        java.lang.Integer ItemUpGetValue = null;
        double itemSpeedGetValueUnbox = 0.0;
        java.lang.String tvCountAndroidStringLinkDlCountTvCountResourcesGetStringRLinkDlCountItemCount = null;
        java.lang.Double ItemSpeedGetValue = null;
        LiveData<Integer> ItemUp = null;
        int tvDlUpVisibility = 0;
        java.lang.String tvDlUpAndroidStringDlLinkDoneTvDlUpResourcesGetStringRDlLinkDoneItemUp = null;
        java.lang.Integer ItemDlStateGetValue = null;
        int tvDlSeparatorVisibility = 0;
        boolean ItemSpeedGetValueJavaLangDoubleZero = false;
        boolean ItemUpGetValueJavaLangIntegerZero = false;

        if ((dirtyFlags & 0x3fL) != 0) {
            // 0x39 covers speed, up, the item and a full refresh; speed and up are read together
            // because the separator and tvDlDown visibility depend on both.
            if ((dirtyFlags & 0x39L) != 0) {

                    if (item != null) {
                        // read item.speed
                        ItemSpeed = item.getSpeed();
                        // read item.up
                        ItemUp = item.getUp();
                    }
                    // Registering again on every pass moves the observer in slots 0 and 3 to the
                    // current item's LiveData, or removes it when the reference is null.
                    updateLiveDataRegistration(0, ItemSpeed);
                    updateLiveDataRegistration(3, ItemUp);


                    if (ItemSpeed != null) {
                        // read item.speed.getValue()
                        ItemSpeedGetValue = ItemSpeed.getValue();
                    }
                    if (ItemUp != null) {
                        // read item.up.getValue()
                        ItemUpGetValue = ItemUp.getValue();
                    }

                    // safeUnbox turns a null value into zero, so a missing item or an empty
                    // LiveData counts as zero speed and zero up.
                    itemSpeedGetValueUnbox = ViewDataBinding.safeUnbox(ItemSpeedGetValue);
                    int itemUpGetValueUnbox = ViewDataBinding.safeUnbox(ItemUpGetValue);
                // 0x31 leaves out the up bit, so a change of up alone does not rebuild the speed
                // text.
                if ((dirtyFlags & 0x31L) != 0) {
                    // read tvDlDown.getResources().getString(R.string.dl_link_speed, ResourceHelper.formatSpeed(item.speed.getValue()))
                    tvDlDownAndroidStringDlLinkSpeedTvDlDownResourcesGetStringRDlLinkSpeedItemSpeed = tvDlDown.getResources().getString(R.string.dl_link_speed, ResourceHelper.formatSpeed(itemSpeedGetValueUnbox));
                }

                    // read item.speed.getValue() == 0.0
                    ItemSpeedGetValueJavaLangDoubleZero = itemSpeedGetValueUnbox == 0.0;
                    // read item.up.getValue() == 0
                    ItemUpGetValueJavaLangIntegerZero = itemUpGetValueUnbox == 0;
                // The bits from 0x40 upward record which branch each condition took, and only in
                // the local copy; every later write is gated by a mask within 0x3f.
                if((dirtyFlags & 0x39L) != 0) {
                    if(ItemSpeedGetValueJavaLangDoubleZero) {
                            dirtyFlags |= 0x2000L;
                    }
                    else {
                            dirtyFlags |= 0x1000L;
                    }
                }
                if((dirtyFlags & 0x39L) != 0) {
                    if(ItemUpGetValueJavaLangIntegerZero) {
                            dirtyFlags |= 0x200L;
                    }
                    else {
                            dirtyFlags |= 0x100L;
                    }
                }
                // 0x38 leaves out speed because up alone decides tvDlUp. For example, up 3 shows
                // it with dl_link_done formatted with 3, while up 0 or a null value hides it.
                if((dirtyFlags & 0x38L) != 0) {
                    if(ItemUpGetValueJavaLangIntegerZero) {
                            dirtyFlags |= 0x8000L;
                    }
                    else {
                            dirtyFlags |= 0x4000L;
                    }

                    // read item.up.getValue() == 0 ? View.GONE : View.VISIBLE
                    tvDlUpVisibility = ItemUpGetValueJavaLangIntegerZero ? View.GONE : View.VISIBLE;
                    // read tvDlUp.getResources().getString(R.string.dl_link_done, item.up.getValue())
                    tvDlUpAndroidStringDlLinkDoneTvDlUpResourcesGetStringRDlLinkDoneItemUp = tvDlUp.getResources().getString(R.string.dl_link_done, ItemUpGetValue);
                }
            }
            // The observer for dlState sits in slot 1; its value passes on unchanged and may be
            // null.
            if ((dirtyFlags & 0x32L) != 0) {

                    if (item != null) {
                        // read item.dlState
                        ItemDlState = item.getDlState();
                    }
                    updateLiveDataRegistration(1, ItemDlState);


                    if (ItemDlState != null) {
                        // read item.dlState.getValue()
                        ItemDlStateGetValue = ItemDlState.getValue();
                    }
            }
            // Count is passed to getString boxed, as up is, so a null count reaches the format
            // argument as null and not as 0.
            if ((dirtyFlags & 0x34L) != 0) {

                    if (item != null) {
                        // read item.count
                        ItemCount = item.getCount();
                    }
                    updateLiveDataRegistration(2, ItemCount);


                    if (ItemCount != null) {
                        // read item.count.getValue()
                        ItemCountGetValue = ItemCount.getValue();
                    }

                    // read tvCount.getResources().getString(R.string.link_dl_count, item.count.getValue())
                    tvCountAndroidStringLinkDlCountTvCountResourcesGetStringRLinkDlCountItemCount = tvCount.getResources().getString(R.string.link_dl_count, ItemCountGetValue);
            }
        }
        // Worked cases: speed 0.0 with up 0 shows the separator and hides tvDlDown; speed 0.0 with
        // up 2 hides the separator and shows the zero-speed text; speed 1.5 with up 0 hides the
        // separator and shows tvDlDown.
        if ((dirtyFlags & 0x39L) != 0) {
            // both are true only when speed and up are zero
            boolean upZeroAndSpeedZero = ItemUpGetValueJavaLangIntegerZero ? ItemSpeedGetValueJavaLangDoubleZero : false;
            boolean speedZeroAndUpZero = ItemSpeedGetValueJavaLangDoubleZero ? ItemUpGetValueJavaLangIntegerZero : false;
            if((dirtyFlags & 0x39L) != 0) {
                if(upZeroAndSpeedZero) {
                        dirtyFlags |= 0x800L;
                }
                else {
                        dirtyFlags |= 0x400L;
                }
            }
            if((dirtyFlags & 0x39L) != 0) {
                if(speedZeroAndUpZero) {
                        dirtyFlags |= 0x80L;
                }
                else {
                        dirtyFlags |= 0x40L;
                }
            }

                // The separator and tvDlDown are complements, so for any speed and up exactly one
                // of the two is visible.
                tvDlSeparatorVisibility = upZeroAndSpeedZero ? View.VISIBLE : View.GONE;
                tvDlDownVisibility = speedZeroAndUpZero ? View.GONE : View.VISIBLE;
        }

        // The download-state value, which may be null, is applied to ibDl by the static adapter.
        if ((dirtyFlags & 0x32L) != 0) {
                DownloadBindingAdapters.setDownloadState(this.ibDl, ItemDlStateGetValue);
        }
        // All writes run after every value has been computed, each gated by the mask of its
        // inputs. A count change alone (0x4) therefore touches only tvCount.
        if ((dirtyFlags & 0x39L) != 0) {
                this.tvDlSeparator.setVisibility(tvDlSeparatorVisibility);
                this.tvDlDown.setVisibility(tvDlDownVisibility);
        }
        if ((dirtyFlags & 0x34L) != 0) {
                TextViewBindingAdapter.setText(this.tvCount, tvCountAndroidStringLinkDlCountTvCountResourcesGetStringRLinkDlCountItemCount);
        }
        if ((dirtyFlags & 0x31L) != 0) {
                TextViewBindingAdapter.setText(this.tvDlDown, tvDlDownAndroidStringDlLinkSpeedTvDlDownResourcesGetStringRDlLinkSpeedItemSpeed);
        }
        if ((dirtyFlags & 0x38L) != 0) {
                TextViewBindingAdapter.setText(this.tvDlUp, tvDlUpAndroidStringDlLinkDoneTvDlUpResourcesGetStringRDlLinkDoneItemUp);
                this.tvDlUp.setVisibility(tvDlUpVisibility);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
