/*
 * Gives typed, non-null references to the views of the acc_fragment_accompany layout. Callers can
 * inflate the layout through either inflate overload, and both of them end in bind. Callers can
 * also pass an already inflated root straight to bind. bind looks up each of the six children by
 * id and builds an instance only when all of them are found; otherwise it throws. As a result, a
 * constructed binding never holds a missing view.
 */
package com.midalix.orchestra.accompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.midalix.orchestra.accompany.R;

public final class AccFragmentAccompanyBinding implements ViewBinding {
  /**
   * Root of the layout exactly as passed to bind; getRoot returns this same object.
   */
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final Button btTest;

  @NonNull
  public final Button btTest2;

  @NonNull
  public final FrameLayout flDelayCheck;

  @NonNull
  public final ImageView ivLoadingBack;

  @NonNull
  public final FrameLayout llLoading;

  @NonNull
  public final FrameLayout viewParent;

  private AccFragmentAccompanyBinding(@NonNull FrameLayout rootView, @NonNull Button btTest,
      @NonNull Button btTest2, @NonNull FrameLayout flDelayCheck, @NonNull ImageView ivLoadingBack,
      @NonNull FrameLayout llLoading, @NonNull FrameLayout viewParent) {
    this.rootView = rootView;
    this.btTest = btTest;
    this.btTest2 = btTest2;
    this.flDelayCheck = flDelayCheck;
    this.ivLoadingBack = ivLoadingBack;
    this.llLoading = llLoading;
    this.viewParent = viewParent;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccFragmentAccompanyBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root gets no parent-derived layout params and is not
    // attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccFragmentAccompanyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater build layout params for parent while still
    // returning the layout's own root rather than parent; attaching is a separate step below.
    View root = inflater.inflate(R.layout.acc_fragment_accompany, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccFragmentAccompanyBinding bind(@NonNull View rootView) {
    int id;
    // Each step sets id before its lookup, so a break leaves id holding the first missing view in
    // this order; with bt_test found and bt_test2 absent, the exception names bt_test2 and the
    // later four are never searched.
    missingId: {
      id = R.id.bt_test;
      Button btTest = ViewBindings.findChildViewById(rootView, id);
      if (btTest == null) {
        break missingId;
      }

      id = R.id.bt_test2;
      Button btTest2 = ViewBindings.findChildViewById(rootView, id);
      if (btTest2 == null) {
        break missingId;
      }

      id = R.id.fl_delay_check;
      FrameLayout flDelayCheck = ViewBindings.findChildViewById(rootView, id);
      if (flDelayCheck == null) {
        break missingId;
      }

      id = R.id.iv_loading_back;
      ImageView ivLoadingBack = ViewBindings.findChildViewById(rootView, id);
      if (ivLoadingBack == null) {
        break missingId;
      }

      id = R.id.ll_loading;
      FrameLayout llLoading = ViewBindings.findChildViewById(rootView, id);
      if (llLoading == null) {
        break missingId;
      }

      id = R.id.view_parent;
      FrameLayout viewParent = ViewBindings.findChildViewById(rootView, id);
      if (viewParent == null) {
        break missingId;
      }

      // The root is cast without a type check, so a root that is not a FrameLayout fails here with
      // ClassCastException.
      return new AccFragmentAccompanyBinding((FrameLayout) rootView, btTest, btTest2, flDelayCheck,
          ivLoadingBack, llLoading, viewParent);
    }
    // Reached only through a break; the numeric id is turned into its resource name so the message
    // identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
