/*
 * Ties the acc_default_delaycheck_anim_layout layout to typed fields: a root ConstraintLayout,
 * five image views, an earphone-tip LinearLayout, four Lottie animation views and a plain retry
 * view. Callers use either inflate overload, which inflates the layout and passes the result to
 * bind, or call bind on a view they already hold. bind resolves all eleven children in a fixed
 * order and hands them to the private constructor, so every field of a returned instance refers to
 * a real view.
 */
package com.midalix.orchestra.accompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.midalix.orchestra.accompany.R;

public final class AccDefaultDelaycheckAnimLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivBg;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivImg1;

  @NonNull
  public final ImageView ivImg2;

  @NonNull
  public final ImageView ivTip;

  @NonNull
  public final LinearLayout llEarphoneTip;

  @NonNull
  public final LottieAnimationView viewAnim1;

  @NonNull
  public final LottieAnimationView viewAnim2;

  @NonNull
  public final LottieAnimationView viewAnim3;

  @NonNull
  public final LottieAnimationView viewAnim4;

  /**
   * viewRetry is typed as a plain View, so only View methods are available on it without a cast.
   */
  @NonNull
  public final View viewRetry;

  private AccDefaultDelaycheckAnimLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivBg, @NonNull ImageView ivClose, @NonNull ImageView ivImg1,
      @NonNull ImageView ivImg2, @NonNull ImageView ivTip, @NonNull LinearLayout llEarphoneTip,
      @NonNull LottieAnimationView viewAnim1, @NonNull LottieAnimationView viewAnim2,
      @NonNull LottieAnimationView viewAnim3, @NonNull LottieAnimationView viewAnim4,
      @NonNull View viewRetry) {
    this.rootView = rootView;
    this.ivBg = ivBg;
    this.ivClose = ivClose;
    this.ivImg1 = ivImg1;
    this.ivImg2 = ivImg2;
    this.ivTip = ivTip;
    this.llEarphoneTip = llEarphoneTip;
    this.viewAnim1 = viewAnim1;
    this.viewAnim2 = viewAnim2;
    this.viewAnim3 = viewAnim3;
    this.viewAnim4 = viewAnim4;
    this.viewRetry = viewRetry;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccDefaultDelaycheckAnimLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // The one-argument form passes a null parent and no attaching, so the inflated root gets no
    // layout parameters from a parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccDefaultDelaycheckAnimLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is handled by the addView below rather than by the inflater; parent must be
    // non-null whenever it is true.
    View root = inflater.inflate(R.layout.acc_default_delaycheck_anim_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccDefaultDelaycheckAnimLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiler's optimization pass.
    int id;
    // Each step writes the ID into id before the lookup, so breaking out of this block leaves id
    // on the first missing view; for example, if view_anim3 is absent, the eight lookups before it
    // succeed, id holds R.id.view_anim3, and view_retry is never searched.
    missingId: {
      id = R.id.iv_bg;
      ImageView ivBg = ViewBindings.findChildViewById(rootView, id);
      if (ivBg == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_img1;
      ImageView ivImg1 = ViewBindings.findChildViewById(rootView, id);
      if (ivImg1 == null) {
        break missingId;
      }

      id = R.id.iv_img2;
      ImageView ivImg2 = ViewBindings.findChildViewById(rootView, id);
      if (ivImg2 == null) {
        break missingId;
      }

      id = R.id.iv_tip;
      ImageView ivTip = ViewBindings.findChildViewById(rootView, id);
      if (ivTip == null) {
        break missingId;
      }

      id = R.id.ll_earphone_tip;
      LinearLayout llEarphoneTip = ViewBindings.findChildViewById(rootView, id);
      if (llEarphoneTip == null) {
        break missingId;
      }

      id = R.id.view_anim1;
      LottieAnimationView viewAnim1 = ViewBindings.findChildViewById(rootView, id);
      if (viewAnim1 == null) {
        break missingId;
      }

      id = R.id.view_anim2;
      LottieAnimationView viewAnim2 = ViewBindings.findChildViewById(rootView, id);
      if (viewAnim2 == null) {
        break missingId;
      }

      id = R.id.view_anim3;
      LottieAnimationView viewAnim3 = ViewBindings.findChildViewById(rootView, id);
      if (viewAnim3 == null) {
        break missingId;
      }

      id = R.id.view_anim4;
      LottieAnimationView viewAnim4 = ViewBindings.findChildViewById(rootView, id);
      if (viewAnim4 == null) {
        break missingId;
      }

      id = R.id.view_retry;
      View viewRetry = ViewBindings.findChildViewById(rootView, id);
      if (viewRetry == null) {
        break missingId;
      }

      return new AccDefaultDelaycheckAnimLayoutBinding((ConstraintLayout) rootView, ivBg, ivClose,
          ivImg1, ivImg2, ivTip, llEarphoneTip, viewAnim1, viewAnim2, viewAnim3, viewAnim4,
          viewRetry);
    }
    // getResourceName turns the numeric ID into its package:type/entry name, so the exception
    // names the layout child that is missing.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
