/*
 * Gives typed access to the views of the in_app_dialog_layout resource, and the ways to get a
 * binding for it. The inflate overloads build that layout through ViewDataBinding.inflateInternal.
 * The bind overloads wrap a view that already holds the layout. The overloads that take no
 * component use DataBindingUtil.getDefaultComponent(). This abstract class only stores view
 * references; a subclass finds the views and passes them to the protected constructor.
 */
package com.mm.dogidentifier.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mm.dogidentifier.R;

public abstract class InAppDialogLayoutBinding extends ViewDataBinding {
  @NonNull
  public final ImageView closeBtn;

  @NonNull
  public final TextView exitDialogTextView;

  @NonNull
  public final ConstraintLayout forFifteenDaysView;

  @NonNull
  public final ConstraintLayout forMonthView;

  @NonNull
  public final ConstraintLayout forSevenDaysView;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView imageView15;

  @NonNull
  public final ImageView imageView17;

  @NonNull
  public final ImageView imageView8;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final ConstraintLayout lifetimeView;

  @NonNull
  public final TextView text2;

  @NonNull
  public final TextView textView10;

  @NonNull
  public final TextView textView11;

  @NonNull
  public final TextView textView24;

  @NonNull
  public final TextView textView8;

  @NonNull
  public final TextView textView9;

  @NonNull
  public final LinearLayout view;

  /**
   * Receives each view already found in the inflated tree and keeps it in a final field, so
   * callers reach views without findViewById. _localFieldCount goes to ViewDataBinding as the
   * number of observed fields it tracks.
   */
  protected InAppDialogLayoutBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView closeBtn, TextView exitDialogTextView, ConstraintLayout forFifteenDaysView,
      ConstraintLayout forMonthView, ConstraintLayout forSevenDaysView, ImageView imageView,
      ImageView imageView15, ImageView imageView17, ImageView imageView8, ImageView imageView9,
      ConstraintLayout lifetimeView, TextView text2, TextView textView10, TextView textView11,
      TextView textView24, TextView textView8, TextView textView9, LinearLayout view) {
    super(_bindingComponent, _root, _localFieldCount);
    this.closeBtn = closeBtn;
    this.exitDialogTextView = exitDialogTextView;
    this.forFifteenDaysView = forFifteenDaysView;
    this.forMonthView = forMonthView;
    this.forSevenDaysView = forSevenDaysView;
    this.imageView = imageView;
    this.imageView15 = imageView15;
    this.imageView17 = imageView17;
    this.imageView8 = imageView8;
    this.imageView9 = imageView9;
    this.lifetimeView = lifetimeView;
    this.text2 = text2;
    this.textView10 = textView10;
    this.textView11 = textView11;
    this.textView24 = textView24;
    this.textView8 = textView8;
    this.textView9 = textView9;
    this.view = view;
  }

  /**
   * Uses the default binding component. When attachToRoot is true the new tree is added to root;
   * otherwise root only supplies layout parameters.
   */
  @NonNull
  public static InAppDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InAppDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<InAppDialogLayoutBinding>inflateInternal(inflater, R.layout.in_app_dialog_layout, root, attachToRoot, component);
  }

  /**
   * Inflates with no parent and without attaching, so the caller must add the returned root view
   * to a hierarchy itself.
   */
  @NonNull
  public static InAppDialogLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static InAppDialogLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<InAppDialogLayoutBinding>inflateInternal(inflater, R.layout.in_app_dialog_layout, null, false, component);
  }

  public static InAppDialogLayoutBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * Casts whatever ViewDataBinding.bind returns for this layout id, so the view passed must be the
   * root of this layout.
   */
  @Deprecated
  public static InAppDialogLayoutBinding bind(@NonNull View view, @Nullable Object component) {
    return (InAppDialogLayoutBinding)bind(component, view, R.layout.in_app_dialog_layout);
  }
}
