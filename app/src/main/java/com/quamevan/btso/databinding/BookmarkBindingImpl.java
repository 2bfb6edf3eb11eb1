/*
 * Keeps the bookmark screen in step with a CheckHelper.State: the check-all checkbox follows
 * state.getCheckAll(), and the edit button's text follows state.getEditing(). setState, the two
 * LiveData observers and invalidateAll each set bits in mDirtyFlags and request a rebind.
 * executeBindings later takes and clears those bits under the object lock and refreshes only the
 * views whose bits are set. Slots 0 to 2 of the bindings array hold the root, the checkbox and the
 * edit button, while sViewsWithIds places the remaining id-only views in slots 3 to 9.
 */
package com.quamevan.btso.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LiveData;

import com.welnolio.browser.bookmark.CheckHelper;

import com.quamevan.btso.R;

public class BookmarkBindingImpl extends BookmarkBinding {

    @Nullable
    public static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    public static final android.util.SparseIntArray sViewsWithIds;

    static {
        // Maps each view id to its slot in the bindings array; these views carry no expressions,
        // so they are only handed to the superclass fields.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.piece_empty, 3);
        sViewsWithIds.put(R.id.toolbar, 4);
        sViewsWithIds.put(R.id.sw_bookmarks_refresh, 5);
        sViewsWithIds.put(R.id.rv_fixed_top, 6);
        sViewsWithIds.put(R.id.rv_bookmarks, 7);
        sViewsWithIds.put(R.id.cl_bottom_action_bar, 8);
        sViewsWithIds.put(R.id.btn_del, 9);
    }

    // 脏标记位：0x1 checkAll，0x2 editing，0x4 state，0x8 全部刷新
    public long mDirtyFlags = -1L;
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public BookmarkBindingImpl(@Nullable DataBindingComponent idBindingComponent, @NonNull View root) {
        // mapBindings fills an array of 10 slots, which the second constructor casts into the
        // superclass fields by index.
        this(idBindingComponent, root, mapBindings(idBindingComponent, root, 10, sIncludes, sViewsWithIds));
    }

    public BookmarkBindingImpl(DataBindingComponent idBindingComponent, View root, Object[] bindings) {
        // The 2 is the number of observed local fields, matching the two LiveData registrations
        // (slots 0 and 1) made in executeBindings.
        super(idBindingComponent, root, 2
                , (android.widget.Button) bindings[9]
                , (android.widget.Button) bindings[2]
                , (android.widget.CheckBox) bindings[1]
                , (androidx.constraintlayout.widget.ConstraintLayout) bindings[8]
                , (android.view.View) bindings[3]
                , (androidx.recyclerview.widget.RecyclerView) bindings[7]
                , (androidx.recyclerview.widget.RecyclerView) bindings[6]
                , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[5]
                , (androidx.appcompat.widget.Toolbar) bindings[4]
        );
        // Tags on the bound views are cleared once mapping has used them.
        this.btnEdit.setTag(null);
        this.cbCheckAll.setTag(null);
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks everything dirty, so the first rebind writes every bound view.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 8 is the full-refresh bit and every mask tested in
            // executeBindings (0xf, 0xd, 0xe) includes it.
            mDirtyFlags = 8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Stays true from any dirty mark until executeBindings takes and clears the flags.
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
        // 3 is the same id that setState passes to notifyPropertyChanged; any other id leaves the
        // binding untouched and returns false, so the caller knows the variable was not accepted.
        if (3 == variableId) {
            setState((CheckHelper.State) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    @Override
    public void setState(@Nullable CheckHelper.State State) {
        // Bit 0x4 belongs to both 0xd and 0xe, so a new state refreshes both views and renews both
        // LiveData registrations against it.
        this.mState = State;
        synchronized (this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(3);
        super.requestRebind();
    }

    // LiveData 变化时将对应字段标记为脏数据
    @Override
    public boolean onFieldChange(int field, Object object, int fieldId) {
        // field is the slot given to updateLiveDataRegistration: 0 for check-all and 1 for
        // editing; unknown slots report no change.
        switch (field) {
            case 0:
                return onChangeStateCheckAll((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
            case 1:
                return onChangeStateEditing((androidx.lifecycle.MutableLiveData<Boolean>) object, fieldId);
        }
        return false;
    }

    private boolean onChangeStateCheckAll(androidx.lifecycle.MutableLiveData<Boolean> stateCheckAll, int fieldId) {
        // fieldId 0 is the LiveData value itself changing; only then is the bit set and a rebind
        // signalled.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeStateEditing(androidx.lifecycle.MutableLiveData<Boolean> stateEditing, int fieldId) {
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock means a change that arrives during the rebind
            // sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        CheckHelper.State state = mState;
        boolean stateCheckAllGet = false;
        String stringValueOfBooleanJavaLangStringEditDoneEditA = null;
        if ((dirtyFlags & 0xfL) != 0) {
            // 0xd is check-all (0x1), state (0x4) and full refresh (0x8). For example, an editing
            // change alone sets 0x2, and 0x2 & 0xd is 0, so the checkbox is skipped.
            if ((dirtyFlags & 0xdL) != 0) {
                LiveData<Boolean> stateCheckAll = state != null ? state.getCheckAll() : null;
                // Re-registers slot 0 with the current LiveData, or with null when state is null,
                // so the LiveData of an earlier state no longer drives this binding.
                updateLiveDataRegistration(0, stateCheckAll);
                // safeUnbox turns a null value into false, so a missing state or an unset LiveData
                // leaves the box unchecked.
                stateCheckAllGet = ViewDataBinding.safeUnbox(stateCheckAll != null ? stateCheckAll.getValue() : null);
            }
            // 0xe is editing (0x2), state (0x4) and full refresh (0x8).
            if ((dirtyFlags & 0xeL) != 0) {
                LiveData<Boolean> stateEditing = state != null ? state.getEditing() : null;
                updateLiveDataRegistration(1, stateEditing);
                boolean boolean_stateEditingGet = ViewDataBinding.safeUnbox(stateEditing != null ? stateEditing.getValue() : null);
                if ((dirtyFlags & 0xeL) != 0) {
                    if (boolean_stateEditingGet) {
                        dirtyFlags |= 0x20L;
                    } else {
                        dirtyFlags |= 0x10L;
                    }
                }
                // 根据编辑状态更新按钮文字
                stringValueOfBooleanJavaLangStringEditDoneEditA = boolean_stateEditingGet ? btnEdit.getResources().getString(R.string.edit_done) : btnEdit.getResources().getString(R.string.edit_action);
            }
        }

        if ((dirtyFlags & 0xeL) != 0) {
            // Uses the same mask as the branch that computed the string, so the text written is
            // always the one just chosen.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.btnEdit, stringValueOfBooleanJavaLangStringEditDoneEditA);
        }

        if ((dirtyFlags & 0xdL) != 0) {
            // Writes the checkbox only when check-all, state or full refresh is dirty, mirroring
            // the 0xd branch above.
            androidx.databinding.adapters.CompoundButtonBindingAdapter.setChecked(this.cbCheckAll, stateCheckAllGet);
        }
    }
}
