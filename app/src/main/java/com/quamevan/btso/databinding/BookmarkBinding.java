/*
 * Gives typed access to the act_bookmark layout: nine of its views are exposed as final fields,
 * and a bindable CheckHelper.State is held for a subclass to apply to them. The inflate overloads
 * build it from the layout resource, and bind attaches it to a view that already exists. Each
 * overload without a component argument forwards to its deprecated twin, passing DataBindingUtil's
 * default component. The constructor only stores the views it receives, so callers reach the
 * widgets without looking them up by id.
 */
package com.quamevan.btso.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welnolio.browser.bookmark.CheckHelper;

import com.quamevan.btso.R;

public abstract class BookmarkBinding extends ViewDataBinding {

  @NonNull
  public final Button btnDel;

  @NonNull
  public final Button btnEdit;

  @NonNull
  public final CheckBox cbCheckAll;

  @NonNull
  public final ConstraintLayout clBottomActionBar;

  @NonNull
  public final View pieceEmpty;

  @NonNull
  public final RecyclerView rvBookmarks;

  @NonNull
  public final RecyclerView rvFixedTop;

  @NonNull
  public final SwipeRefreshLayout swBookmarksRefresh;

  @NonNull
  public final Toolbar toolbar;

  /**
   * Holds the state last passed to setState; getState returns it, and it is null until a state is
   * set.
   */
  @Bindable
  public CheckHelper.State mState;

  /**
   * The superclass first records the binding component, the root and the count of observed local
   * fields, then each view is stored; the argument order must match the order the subclass passes
   * views in.
   */
  public BookmarkBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnDel, Button btnEdit, CheckBox cbCheckAll, ConstraintLayout clBottomActionBar,
      View pieceEmpty, RecyclerView rvBookmarks, RecyclerView rvFixedTop,
      SwipeRefreshLayout swBookmarksRefresh, Toolbar toolbar) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnDel = btnDel;
    this.btnEdit = btnEdit;
    this.cbCheckAll = cbCheckAll;
    this.clBottomActionBar = clBottomActionBar;
    this.pieceEmpty = pieceEmpty;
    this.rvBookmarks = rvBookmarks;
    this.rvFixedTop = rvFixedTop;
    this.swBookmarksRefresh = swBookmarksRefresh;
    this.toolbar = toolbar;
  }

  /**
   * Left abstract so the implementing class can both store the state and schedule a rebind of the
   * views that depend on it.
   */
  public abstract void setState(@Nullable CheckHelper.State state);

  @Nullable
  public CheckHelper.State getState() {
    return mState;
  }

  @NonNull
  public static BookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BookmarkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.act_bookmark; when attachToRoot is false, root only supplies layout
    // parameters and the view is not added to it.
    return ViewDataBinding.<BookmarkBinding>inflateInternal(inflater, R.layout.act_bookmark, root, attachToRoot, component);
  }

  @NonNull
  public static BookmarkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static BookmarkBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object component) {
    // Passes a null parent and false, so the inflated view is detached and gets no layout
    // parameters from a parent.
    return ViewDataBinding.<BookmarkBinding>inflateInternal(inflater, R.layout.act_bookmark, null, false, component);
  }

  public static BookmarkBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static BookmarkBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects view to be the root of an act_bookmark layout, since the superclass result is cast
    // to this type.
    return (BookmarkBinding)bind(component, view, R.layout.act_bookmark);
  }
}
