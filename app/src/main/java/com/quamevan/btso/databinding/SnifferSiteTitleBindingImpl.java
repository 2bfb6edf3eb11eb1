/*
 * Binds a sniffer site title row to an item whose speed, up and favorite are LiveData, and updates
 * tvDlDown, tvDlUp, the separator and tvFavorite when their inputs change. The bits in mDirtyFlags
 * are 0x1 speed, 0x2 favorite, 0x4 up, 0x8 the item and 0x10 a full refresh. setItem and the three
 * LiveData handlers only set bits and request a rebind. executeBindings snapshots and clears the
 * bits, re-registers the observers in slots 0 to 2, and writes only the views whose mask matches
 * the snapshot.
 */
package com.quamevan.btso.databinding;

import android.util.SparseIntArray;
import android.view.View;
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

import com.quamevan.player.common.widget.IconFontTextView;
import com.welnolio.browser.sniffer.model.SnifferResultBinding;
import com.altevia.player.db.R;

public class SnifferSiteTitleBindingImpl extends SnifferSiteTitleBinding  {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    public static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slots 5 to 10 of the 11-element bindings array are found by these ids; slots 0 to 4 are
        // the tagged views, with the root at 0 and the separator at 1.
        sViewsWithIds.put(R.id.tv_title, 5);
        sViewsWithIds.put(com.quamevan.btso.R.id.site_ico, 6);
        sViewsWithIds.put(com.quamevan.btso.R.id.site_url, 7);
        sViewsWithIds.put(com.quamevan.btso.R.id.img_right, 8);
        sViewsWithIds.put(com.quamevan.btso.R.id.tv_num, 9);
        sViewsWithIds.put(com.quamevan.btso.R.id.cl_dl_info_wrapper, 10);
    }
    @NonNull
    public final ConstraintLayout rootLayout;
    @NonNull
    public final TextView tvDlSeparator;

    public SnifferSiteTitleBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The 11 is the size of the array mapBindings fills, one slot for each tagged or id-listed
        // view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 11, sIncludes, sViewsWithIds));
    }
    public SnifferSiteTitleBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 3 is the number of LiveData slots (0 speed, 1 favorite, 2 up), and it must match the
        // cases in onFieldChange.
        super(bindingComponent, root, 3
            , (ConstraintLayout) bindings[10]
            , (ImageView) bindings[8]
            , (ImageView) bindings[6]
            , (TextView) bindings[7]
            , (IconFontTextView) bindings[3]
            , (IconFontTextView) bindings[2]
            , (IconFontTextView) bindings[4]
            , (TextView) bindings[9]
            , (TextView) bindings[5]
            );
        this.rootLayout = (ConstraintLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.tvDlSeparator = (TextView) bindings[1];
        this.tvDlSeparator.setTag(null);
        // The tags that mapBindings used to find these bound views are reset to null.
        this.tvDlDown.setTag(null);
        this.tvDlUp.setTag(null);
        this.tvFavorite.setTag(null);
        // setRootTag maps the root back to this binding; invalidateAll then replaces the all-ones
        // initial flags with 0x10.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x10 appears in every mask executeBindings tests, so the first pass writes every
                // bound view.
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
        // 1 is the id of the item variable
        if (1 == variableId) {
            setItem((com.welnolio.browser.sniffer.model.SnifferResultBinding) variable);
        }
        else {
            // Returning false tells the caller that no variable with that id exists here.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable SnifferResultBinding Item) {
        // mItem is set before the flag so that the requested pass reads it. Bit 0x8 is in every
        // executeBindings mask, so every item-derived value is rebuilt.
        this.mItem = Item;
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // An unknown slot returns false, so nothing is marked dirty.
        switch (localFieldId) {
            case 0 :
                return onChangeItemSpeed((MutableLiveData<Long>) object, fieldId);
            case 1 :
                return onChangeItemFavorite((MutableLiveData<String>) object, fieldId);
            case 2 :
                return onChangeItemUp((MutableLiveData<Integer>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItemSpeed(MutableLiveData<Long> ItemSpeed, int fieldId) {
        // Only fieldId 0, a change of the whole LiveData value, marks speed dirty; returning true
        // lets the base class schedule a pass.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemFavorite(MutableLiveData<String> ItemFavorite, int fieldId) {
        // Bit 0x2 feeds only the tvFavorite text.
        if (fieldId == 0) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeItemUp(MutableLiveData<Integer> ItemUp, int fieldId) {
        // Bit 0x4 feeds tvDlUp and, with speed, the separator and tvDlDown visibility, but not the
        // speed text.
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
        // Copying and clearing under the lock means a change arriving during the writes sets fresh
        // bits and gets its own pass.
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // A local whose block is skipped keeps its default, but each one reaches a view only under
        // the mask that computed it.
        LiveData<Long> ItemSpeed = null;
        java.lang.String tvDlDownAndroidStringDlLinkSpeedTvDlDownResourcesGetStringRDlLinkSpeedItemSpeed = null;
        int tvDlSeparatorVisibility = 0;
        LiveData<Integer> ItemUp = null;
        int tvDlUpVisibility = 0;
        java.lang.Long ItemSpeedGetValue = null;
        boolean ItemSpeedGetValueJavaLangLongZero = false;
        int tvDlDownVisibility = 0;
        java.lang.String tvDlUpAndroidStringDlLinkDoneTvDlUpResourcesGetStringRDlLinkDoneItemUp = null;
        LiveData<String> ItemFavorite = null;
        boolean ItemUpGetValueJavaLangIntegerZero = false;
        com.welnolio.browser.sniffer.model.SnifferResultBinding item = mItem;
        java.lang.String ItemFavoriteGetValue = null;
        java.lang.Integer ItemUpGetValue = null;

        if ((dirtyFlags & 0x1fL) != 0) {
            // 0x1d covers speed, up, the item and a full refresh; both values are read together
            // because the visibility rules depend on both.
            if ((dirtyFlags & 0x1dL) != 0) {

                    if (item != null) {
                        // read item.speed
                        ItemSpeed = item.getSpeed();
                        // read item.up
                        ItemUp = item.getUp();
                    }
                    // Registering again on every pass moves the observers in slots 0 and 2 to the
                    // current item's LiveData, or removes them when a reference is null.
                    updateLiveDataRegistration(0, ItemSpeed);
                    updateLiveDataRegistration(2, ItemUp);


                    if (ItemSpeed != null) {
                        // read item.speed.getValue()
                        ItemSpeedGetValue = ItemSpeed.getValue();
                    }
                    if (ItemUp != null) {
                        // read item.up.getValue()
                        ItemUpGetValue = ItemUp.getValue();
                    }

                    // safeUnbox maps null to 0L and 0, so a missing item counts as zero speed and
                    // zero up.
                    long itemSpeedGetValueUnbox = ViewDataBinding.safeUnbox(ItemSpeedGetValue);
                    int itemUpGetValueUnbox = ViewDataBinding.safeUnbox(ItemUpGetValue);
                // 0x19 leaves out the up bit; the speed is a long here and is formatted with
                // formatLongSpeed.
                if ((dirtyFlags & 0x19L) != 0) {
                    // read tvDlDown.getResources().getString(R.string.dl_link_speed, ResourceHelper.formatLongSpeed(item.speed.getValue()))
                    tvDlDownAndroidStringDlLinkSpeedTvDlDownResourcesGetStringRDlLinkSpeedItemSpeed = tvDlDown.getResources().getString(com.quamevan.btso.R.string.dl_link_speed, ResourceHelper.formatLongSpeed(itemSpeedGetValueUnbox));
                }

                    // read item.speed.getValue() == 0L
                    ItemSpeedGetValueJavaLangLongZero = itemSpeedGetValueUnbox == 0L;
                    // read item.up.getValue() == 0
                    ItemUpGetValueJavaLangIntegerZero = itemUpGetValueUnbox == 0;
                // The bits from 0x20 upward record the branch taken, and only in the local copy;
                // every later write is gated by a mask within 0x1f.
                if((dirtyFlags & 0x1dL) != 0) {
                    if(ItemSpeedGetValueJavaLangLongZero) {
                            dirtyFlags |= 0x40L;
                    }
                    else {
                            dirtyFlags |= 0x20L;
                    }
                }
                if((dirtyFlags & 0x1dL) != 0) {
                    if(ItemUpGetValueJavaLangIntegerZero) {
                            dirtyFlags |= 0x100L;
                    }
                    else {
                            dirtyFlags |= 0x80L;
                    }
                }
                // Up alone decides tvDlUp. For example, up 5 shows it with dl_link_done formatted
                // with 5, while up 0 or a null value hides it.
                if((dirtyFlags & 0x1cL) != 0) {
                    if(ItemUpGetValueJavaLangIntegerZero) {
                            dirtyFlags |= 0x4000L;
                    }
                    else {
                            dirtyFlags |= 0x2000L;
                    }

                    // read item.up.getValue() == 0 ? View.GONE : View.VISIBLE
                    tvDlUpVisibility = ItemUpGetValueJavaLangIntegerZero ? View.GONE : View.VISIBLE;
                    // read tvDlUp.getResources().getString(R.string.dl_link_done, item.up.getValue())
                    tvDlUpAndroidStringDlLinkDoneTvDlUpResourcesGetStringRDlLinkDoneItemUp = tvDlUp.getResources().getString(com.quamevan.btso.R.string.dl_link_done, ItemUpGetValue);
                }
            }
            // 0x1a covers favorite, the item and a full refresh; the favorite observer sits in
            // slot 1.
            if ((dirtyFlags & 0x1aL) != 0) {

                    if (item != null) {
                        // read item.favorite
                        ItemFavorite = item.getFavorite();
                    }
                    updateLiveDataRegistration(1, ItemFavorite);


                    if (ItemFavorite != null) {
                        // read item.favorite.getValue()
                        ItemFavoriteGetValue = ItemFavorite.getValue();
                    }
            }
        }
        // Worked cases: speed 0L with up 0 shows the separator and hides tvDlDown; speed 2048L
        // with up 0 hides the separator and shows tvDlDown; speed 0L with up 4 shows tvDlDown with
        // the zero-speed text.
        if ((dirtyFlags & 0x1dL) != 0) {
            // both are true only when speed and up are zero
            boolean speedZeroAndUpZero = ItemSpeedGetValueJavaLangLongZero ? ItemUpGetValueJavaLangIntegerZero : false;
            boolean upZeroAndSpeedZero = ItemUpGetValueJavaLangIntegerZero ? ItemSpeedGetValueJavaLangLongZero : false;
            if((dirtyFlags & 0x1dL) != 0) {
                if(speedZeroAndUpZero) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            if((dirtyFlags & 0x1dL) != 0) {
                if(upZeroAndSpeedZero) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }

                // The two rules are complements, so exactly one of tvDlDown and the separator is
                // visible.
                tvDlDownVisibility = speedZeroAndUpZero ? View.GONE : View.VISIBLE;
                tvDlSeparatorVisibility = upZeroAndSpeedZero ? View.VISIBLE : View.GONE;
        }

        if ((dirtyFlags & 0x1dL) != 0) {
                this.tvDlSeparator.setVisibility(tvDlSeparatorVisibility);
                this.tvDlDown.setVisibility(tvDlDownVisibility);
        }
        // Each write is gated by the mask of its own inputs, so a favorite change alone (0x2)
        // touches only tvFavorite.
        if ((dirtyFlags & 0x19L) != 0) {
                TextViewBindingAdapter.setText(this.tvDlDown, tvDlDownAndroidStringDlLinkSpeedTvDlDownResourcesGetStringRDlLinkSpeedItemSpeed);
        }
        if ((dirtyFlags & 0x1cL) != 0) {
                TextViewBindingAdapter.setText(this.tvDlUp, tvDlUpAndroidStringDlLinkDoneTvDlUpResourcesGetStringRDlLinkDoneItemUp);
                this.tvDlUp.setVisibility(tvDlUpVisibility);
        }
        // The favorite string is written without formatting and stays null when the item or its
        // LiveData is null.
        if ((dirtyFlags & 0x1aL) != 0) {
                TextViewBindingAdapter.setText(this.tvFavorite, ItemFavoriteGetValue);
        }
    }
    // dirty flag
    public long mDirtyFlags = 0xffffffffffffffffL;
}
