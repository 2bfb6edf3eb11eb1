/*
 * Gives typed access to the item_file_to_download row layout: five of its views are exposed as
 * final fields, and a bindable DownloadFileItem is held for a subclass to apply to them. The
 * inflate overloads build it from the layout resource, and bind attaches it to an existing row
 * view. The overloads without a component argument forward to the deprecated ones using
 * DataBindingUtil's default component.
 */
package com.quamevan.btso.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import core.transfer.app.binding.DownloadFileItem;

import com.quamevan.btso.R;
import com.welnolio.browser.view.FullLineTextView;

public abstract class ItemFileToDownloadBinding extends ViewDataBinding {

  @NonNull
  public final CardView cardvItemImg;

  @NonNull
  public final ImageView imgItemCover;

  @NonNull
  public final ImageView ivRadioIc;

  @NonNull
  public final FullLineTextView tvFileName;

  @NonNull
  public final TextView tvFileSize;

  /**
   * Holds the item last set; getItemData returns it, and it is null until setItemData is called.
   */
  @Bindable
  public DownloadFileItem mItemData;

  /**
   * The superclass records component, root and observed-field count, then each view is stored in
   * the order the subclass passes them.
   */
  public ItemFileToDownloadBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CardView cardvItemImg, ImageView imgItemCover, ImageView ivRadioIc,
      FullLineTextView tvFileName, TextView tvFileSize) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cardvItemImg = cardvItemImg;
    this.imgItemCover = imgItemCover;
    this.ivRadioIc = ivRadioIc;
    this.tvFileName = tvFileName;
    this.tvFileSize = tvFileSize;
  }

  /**
   * Left abstract so the implementing class decides how the item is stored and when a rebind is
   * requested.
   */
  public abstract void setItemData(@Nullable DownloadFileItem ItemData);

  @Nullable
  public DownloadFileItem getItemData() {
    return mItemData;
  }

  @NonNull
  public static ItemFileToDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemFileToDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Inflates R.layout.item_file_to_download; with attachToRoot false, root only supplies layout
    // parameters.
    return ViewDataBinding.<ItemFileToDownloadBinding>inflateInternal(inflater, R.layout.item_file_to_download, root, attachToRoot, component);
  }

  @NonNull
  public static ItemFileToDownloadBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ItemFileToDownloadBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the row is detached and has no parent layout parameters.
    return ViewDataBinding.<ItemFileToDownloadBinding>inflateInternal(inflater, R.layout.item_file_to_download, null, false, component);
  }

  public static ItemFileToDownloadBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ItemFileToDownloadBinding bind(@NonNull View view, @Nullable Object component) {
    // Expects view to be the root of an item_file_to_download layout, since the result is cast to
    // this type.
    return (ItemFileToDownloadBinding)bind(component, view, R.layout.item_file_to_download);
  }
}
