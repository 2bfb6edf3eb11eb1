/*
 * Holds direct references to the ten views of the item_sniffer_link row and the sniffer link model
 * it shows. It provides inflate and bind entry points that all resolve to that layout. Overloads
 * without a component fill in DataBindingUtil.getDefaultComponent() and delegate to the deprecated
 * variants. setItem is abstract, leaving a subclass to store the model and refresh the views.
 */
package com.quamevan.btso.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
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

public abstract class SnifferLinkBinding extends ViewDataBinding {
  @NonNull
  public final CheckBox cbDl;

  @NonNull
  public final ConstraintLayout clDlInfo;

  @NonNull
  public final ImageButton ibDl;

  @NonNull
  public final ImageView ivImg;

  @NonNull
  public final TextView tvCount;

  @NonNull
  public final IconFontTextView tvDlDown;

  @NonNull
  public final TextView tvDlInfoCopy;

  @NonNull
  public final IconFontTextView tvDlUp;

  @NonNull
  public final TextView tvName;

  @NonNull
  public final TextView tvUrl;

  /**
   * The model class shares this class's simple name, so it is written with its full package here
   * and in setItem and getItem; importing it would clash.
   */
  @Bindable
  public com.welnolio.browser.sniffer.model.SnifferLinkBinding mItem;

  /**
   * Stores each view as given; _localFieldCount goes to ViewDataBinding as the number of
   * observable slots the subclass tracks.
   */
  public SnifferLinkBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CheckBox cbDl, ConstraintLayout clDlInfo, ImageButton ibDl, ImageView ivImg, TextView tvCount,
      IconFontTextView tvDlDown, TextView tvDlInfoCopy, IconFontTextView tvDlUp, TextView tvName,
      TextView tvUrl) {
    super(_bindingComponent, _root, _localFieldCount);
    this.cbDl = cbDl;
    this.clDlInfo = clDlInfo;
    this.ibDl = ibDl;
    this.ivImg = ivImg;
    this.tvCount = tvCount;
    this.tvDlDown = tvDlDown;
    this.tvDlInfoCopy = tvDlInfoCopy;
    this.tvDlUp = tvDlUp;
    this.tvName = tvName;
    this.tvUrl = tvUrl;
  }

  public abstract void setItem(@Nullable com.welnolio.browser.sniffer.model.SnifferLinkBinding item);

  /**
   * Null until setItem runs.
   */
  @Nullable
  public com.welnolio.browser.sniffer.model.SnifferLinkBinding getItem() {
    return mItem;
  }

  @NonNull
  public static SnifferLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // attachToRoot true adds the inflated row to root; false uses root only to resolve layout
    // params.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static SnifferLinkBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static SnifferLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // inflateInternal inflates R.layout.item_sniffer_link and returns its binding typed as this
    // class.
    return ViewDataBinding.<SnifferLinkBinding>inflateInternal(inflater, R.layout.item_sniffer_link, root, attachToRoot, component);
  }

  @NonNull
  @Deprecated
  public static SnifferLinkBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the row is not attached and its root layout params are not resolved
    // against one.
    return ViewDataBinding.<SnifferLinkBinding>inflateInternal(inflater, R.layout.item_sniffer_link, null, false, component);
  }

  public static SnifferLinkBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static SnifferLinkBinding bind(@NonNull View view, @Nullable Object component) {
    // Binds a view already inflated from item_sniffer_link; the cast narrows the base return type.
    return (SnifferLinkBinding)bind(component, view, R.layout.item_sniffer_link);
  }
}
