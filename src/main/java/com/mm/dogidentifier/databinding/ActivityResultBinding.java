/*
 * Declares the typed view fields of activity_result and the static ways to get a binding. inflate
 * goes through the data-binding library with the default component, and bind wraps a view that is
 * already inflated. The concrete subclass finds the views and passes them to the constructor.
 */
package com.mm.dogidentifier.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mm.dogidentifier.R;

/**
 * Binding for activity_result; each public field is one view from that layout with an id, filled
 * once in the constructor and never reassigned.
 */
public abstract class ActivityResultBinding extends ViewDataBinding {
  @NonNull
  public final View bar;

  @NonNull
  public final ConstraintLayout constraintLayout2;

  @NonNull
  public final FrameLayout frameLayout;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final RelativeLayout relativeLayout2;

  /**
   * _localFieldCount is the number of observable fields the base class watches; the subclass
   * passes 0 because the layout has none.
   */
  protected ActivityResultBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View bar, ConstraintLayout constraintLayout2, FrameLayout frameLayout, ImageView imageView,
      RelativeLayout relativeLayout2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.bar = bar;
    this.constraintLayout2 = constraintLayout2;
    this.frameLayout = frameLayout;
    this.imageView = imageView;
    this.relativeLayout2 = relativeLayout2;
  }

  @NonNull
  public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Inflates the layout and returns its binding. With a null root and attachToRoot false, the
    // view comes back detached and gets no layout params from a parent.
    return ViewDataBinding.<ActivityResultBinding>inflateInternal(inflater, R.layout.activity_result, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityResultBinding inflate(@NonNull LayoutInflater inflater) {
    // Shortcut for a detached inflate with no parent.
    return inflate(inflater, null, false);
  }

  public static ActivityResultBinding bind(@NonNull View view) {
    // Binds an already inflated view; the cast assumes the view came from activity_result.
    return (ActivityResultBinding)bind(DataBindingUtil.getDefaultComponent(), view, R.layout.activity_result);
  }
}
