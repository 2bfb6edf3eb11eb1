/*
 * Built by DataBinderMapperImpl for fragment_site_links; every ViewDataBinding hook here is empty
 * or returns false, so binding calls on it change nothing.
 */
package com.quamevan.btso.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for R.layout.fragment_site_links (normally generated). The layout binds no variables: its
 * presenter finds the views by id, so the binding only holds the root.
 */
public class FragmentSiteLinksBinding extends ViewDataBinding {

    public FragmentSiteLinksBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // The last argument, 0, declares no observed local fields, which is why onFieldChange
        // never reports a change.
        super(bindingComponent, root, 0);
        // the root tag "layout/fragment_site_links_0" only told the mapper which binding this is
        root.setTag(null);
        // Stores this binding on the root so that DataBindingUtil.getBinding(root) can return it.
        setRootTag(root);
    }

    @Override
    public void invalidateAll() {
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // false tells the caller that this layout does not use the variable id.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
