package com.quamevan.btso.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.quamevan.btso.R;
import com.quamevan.player.common.widget.IconFontTextView;
import com.welnolio.browser.sniffer.model.SnifferResultBinding;

/**
 * Base binding for the item_sniffer_site_title layout. It holds the layout's views and the item
 * variable; SnifferSiteTitleBindingImpl adds the update logic.
 */
abstract public class SnifferSiteTitleBinding extends ViewDataBinding {

    @NonNull
    public final ConstraintLayout clDlInfoWrapper;
    @NonNull
    public final ImageView imgRight;
    @NonNull
    public final ImageView siteIco;
    @NonNull
    public final TextView siteUrl;
    @NonNull
    public final IconFontTextView tvDlDown;
    @NonNull
    public final IconFontTextView tvDlUp;
    @NonNull
    public final IconFontTextView tvFavorite;
    @NonNull
    public final TextView tvNum;
    @NonNull
    public final TextView tvTitle;
    /**
     * Written by setItem; may be null.
     */
    @Bindable
    public SnifferResultBinding mItem;

    /**
     * _localFieldCount is the number of LiveData fields the subclass observes. Views must arrive
     * in this order, since the subclass casts them from fixed slots of its bindings array.
     */
    public SnifferSiteTitleBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ConstraintLayout clDlInfoWrapper
        , ImageView imgRight
        , ImageView siteIco
        , TextView siteUrl
        , IconFontTextView tvDlDown
        , IconFontTextView tvDlUp
        , IconFontTextView tvFavorite
        , TextView tvNum
        , TextView tvTitle
    ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.clDlInfoWrapper = clDlInfoWrapper;
        this.imgRight = imgRight;
        this.siteIco = siteIco;
        this.siteUrl = siteUrl;
        this.tvDlDown = tvDlDown;
        this.tvDlUp = tvDlUp;
        this.tvFavorite = tvFavorite;
        this.tvNum = tvNum;
        this.tvTitle = tvTitle;
    }

    public abstract void setItem(@Nullable SnifferResultBinding item);

    /**
     * Returns the item last stored by setItem, or null before the first call.
     */
    @Nullable
    public SnifferResultBinding getItem() {
        return mItem;
    }

    @NonNull
    public static SnifferSiteTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default DataBindingComponent.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static SnifferSiteTitleBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent and no attach, the layout_* attributes of the root are not applied until
        // the view is added to a parent.
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    public static SnifferSiteTitleBinding bind(@NonNull View view) {
        // view must be the root of an item_sniffer_site_title layout; the result is cast to this
        // type.
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    /**
     * @param inflater The LayoutInflater used to inflate the View.
     * @param container The ViewGroup into which the View is inflated.
     * @param attachToRoot {@code true} to attach the inflated View to the
     *        container as well as return it.
     * @param bindingComponent The DataBindingComponent to use.
     * @return The instance of SnifferSiteTitleBinding for the given layout
     */
    @Deprecated
    @NonNull
    public static SnifferSiteTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, boolean attachToRoot, @Nullable Object bindingComponent) {
        return (SnifferSiteTitleBinding)inflateInternal(inflater, R.layout.item_sniffer_site_title, container, attachToRoot, bindingComponent);
    }

    /**
     * @param inflater The LayoutInflater used to inflate the View.
     * @param bindingComponent The DataBindingComponent to use.
     * @return The instance of SnifferSiteTitleBinding for the given layout
     */
    @Deprecated
    @NonNull
    public static SnifferSiteTitleBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
        // Same as the four-argument form with no container and attachToRoot false.
        return (SnifferSiteTitleBinding)inflateInternal(inflater, R.layout.item_sniffer_site_title, null, false, bindingComponent);
    }

    /**
     * @param view The view for which to look up bindings.
     * @param bindingComponent The DataBindingComponent to use.
     * @return The instance of SnifferSiteTitleBinding bound to view
     */
    @Deprecated
    public static SnifferSiteTitleBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
        return (SnifferSiteTitleBinding)bind(bindingComponent, view, R.layout.item_sniffer_site_title);
    }

}
