/*
 * Gives typed access to the item_bookmark row layout: seven of its views are exposed as final
 * fields, and a bindable BookmarkItem is held for a subclass to apply to them. The inflate
 * overloads build it from the layout resource, and bind attaches it to an existing row view. The
 * overloads without a component argument forward to the deprecated ones using DataBindingUtil's
 * default component.
 */
package com.quamevan.btso.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.welnolio.browser.bookmark.BookmarkItem;

import com.quamevan.btso.R;
import com.quamevan.player.common.widget.BadgerTextView;

public abstract class BookmarkItemBinding extends ViewDataBinding {

  @NonNull
  public final CheckBox cbBookmarkItem;

  @NonNull
  public final ImageView imgIcon;

  @NonNull
  public final View popupAnchor;

  @NonNull
  public final BadgerTextView tvPageUpdate;

  @NonNull
  public final TextView tvTitle;

  @NonNull
  public final TextView tvUpdateTime;

  @NonNull
  public final TextView tvUrl;

  /**
   * Holds the item last passed to setItem; getItem returns it, and it is null until an item is
   * set.
   */
  @Bindable
  public BookmarkItem mItem;

  /**
   * The superclass records component, root and observed-field count, then each view is stored in
   * the order the subclass passes them.
   */
  public BookmarkItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbBookmarkItem, ImageView imgIcon, View popupAnchor, BadgerTextView tvPageUpdate,
      TextView tvTitle, TextView tvUpdateTime, TextView tvUrl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbBookmarkItem = cbBookmarkItem;
    this.imgIcon = imgIcon;
    this.popupAnchor = popupAnchor;
    this.tvPageUpdate = tvPageUpdate;
    this.tvTitle = tvTitle;
    this.tvUpdateTime = tvUpdateTime;
    this.tvUrl = tvUrl;
  }

  /**
   * Left abstract so the implementing class can store the item and schedule a rebind.
   */
  public abstract void setItem(@Nullable BookmarkItem item);

  @Nullable
  public BookmarkItem getItem() {
    return mItem;
  }

  @NonNull
  public static BookmarkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BookmarkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.item_bookmark; for list rows, root is usually the parent with attachToRoot
    // false so that layout parameters are taken from it.
    return ViewDataBinding.<BookmarkItemBinding>inflateInternal(inflater, R.layout.item_bookmark, root, attachToRoot, component);
  }

  @NonNull
  public static BookmarkItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BookmarkItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the row is detached and has no parent layout parameters.
    return ViewDataBinding.<BookmarkItemBinding>inflateInternal(inflater, R.layout.item_bookmark, null, false, component);
  }

  public static BookmarkItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BookmarkItemBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects view to be the root of an item_bookmark layout, since the result is cast to this
    // type.
    return (BookmarkItemBinding)bind(component, view, R.layout.item_bookmark);
  }
}
