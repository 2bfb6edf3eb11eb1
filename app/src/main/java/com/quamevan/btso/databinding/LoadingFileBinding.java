/*
 * Holds direct references to the views of the item_file_loading row and to the LoadingFileItem it
 * shows. It also offers inflate and bind entry points that all resolve to that layout. Overloads
 * without a component argument fill in DataBindingUtil.getDefaultComponent() and delegate to the
 * deprecated ones. setItem is abstract; LoadingFileBindingImpl stores the item in mItem and
 * schedules the view refresh.
 */
package com.quamevan.btso.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.transfer.app.binding.LoadingFileItem;

import com.quamevan.btso.R;
import com.welnolio.browser.view.FullLineTextView;

public abstract class LoadingFileBinding extends ViewDataBinding {
  @NonNull
  public final CardView cardvItemImg;

  @NonNull
  public final ImageView imgItemCover;

  @NonNull
  public final ImageView ivRadioIc;

  @NonNull
  public final ProgressBar progressLoading;

  @NonNull
  public final TextView tvDowningPlay;

  @NonNull
  public final FullLineTextView tvFileName;

  @NonNull
  public final TextView tvProgress;

  @Bindable
  public LoadingFileItem mItem;

  /**
   * _localFieldCount is the number of observable slots a subclass registers;
   * LoadingFileBindingImpl passes 3.
   */
  public LoadingFileBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardvItemImg, ImageView imgItemCover, ImageView ivRadioIc,
      ProgressBar progressLoading, TextView tvDowningPlay, FullLineTextView tvFileName,
      TextView tvProgress) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardvItemImg = cardvItemImg;
    this.imgItemCover = imgItemCover;
    this.ivRadioIc = ivRadioIc;
    this.progressLoading = progressLoading;
    this.tvDowningPlay = tvDowningPlay;
    this.tvFileName = tvFileName;
    this.tvProgress = tvProgress;
  }

  /**
   * Accepts null, which the shown implementation turns into empty values on the views.
   */
  public abstract void setItem(@Nullable LoadingFileItem item);

  @Nullable
  public LoadingFileItem getItem() {
    return mItem;
  }

  @NonNull
  public static LoadingFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the inflated row to root; false uses root only to resolve layout
    // params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LoadingFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static LoadingFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.item_file_loading and returns its binding typed as
    // LoadingFileBinding.
    return ViewDataBinding.<LoadingFileBinding>inflateInternal(inflater, R.layout.item_file_loading, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static LoadingFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the row is not attached and its root layout params are not resolved
    // against one.
    return ViewDataBinding.<LoadingFileBinding>inflateInternal(inflater, R.layout.item_file_loading, null, false, component);
  }

  public static LoadingFileBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LoadingFileBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from item_file_loading; the cast narrows the base return type.
    return (LoadingFileBinding)bind(component, view, R.layout.item_file_loading);
  }
}
