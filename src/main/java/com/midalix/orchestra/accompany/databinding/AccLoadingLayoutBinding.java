/*
 * Binds the acc_loading_layout view tree: a LinearLayout root with a ProgressBar, a tip TextView
 * and a Lottie animation view. Both inflate overloads go through bind. bind finds each child by id
 * and returns a binding only when all three exist; otherwise it throws a NullPointerException
 * naming the missing resource.
 */
package com.midalix.orchestra.accompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.midalix.orchestra.accompany.R;

public final class AccLoadingLayoutBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ProgressBar progress;

  @NonNull
  public final TextView tvLoadingTip;

  @NonNull
  public final LottieAnimationView viewLoadingAnim;

  private AccLoadingLayoutBinding(@NonNull LinearLayout rootView, @NonNull ProgressBar progress,
      @NonNull TextView tvLoadingTip, @NonNull LottieAnimationView viewLoadingAnim) {
    this.rootView = rootView;
    this.progress = progress;
    this.tvLoadingTip = tvLoadingTip;
    this.viewLoadingAnim = viewLoadingAnim;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccLoadingLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Shorthand for inflating detached, with no parent and no attachment.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccLoadingLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only to build layout params; the inflater returns the LinearLayout root
    // itself, and attaching is done separately below.
    View root = inflater.inflate(R.layout.acc_loading_layout, parent, false);
    // A true attachToParent with a null parent fails at addView.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccLoadingLayoutBinding bind(@NonNull View rootView) {
    int id;
    // id is set before each lookup, so leaving the block by break keeps the failing id; if
    // progress and tv_loading_tip are found but view_loading_anim is not, the message names
    // view_loading_anim.
    missingId: {
      id = R.id.progress;
      ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
      if (progress == null) {
        break missingId;
      }

      id = R.id.tv_loading_tip;
      TextView tvLoadingTip = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingTip == null) {
        break missingId;
      }

      id = R.id.view_loading_anim;
      // The generic lookup is assigned to a Lottie type, so the layout must declare exactly this
      // view class or a ClassCastException is thrown here instead of the missing-view exception.
      LottieAnimationView viewLoadingAnim = ViewBindings.findChildViewById(rootView, id);
      if (viewLoadingAnim == null) {
        break missingId;
      }

      // The unchecked cast throws ClassCastException if the root is not a LinearLayout.
      return new AccLoadingLayoutBinding((LinearLayout) rootView, progress, tvLoadingTip,
          viewLoadingAnim);
    }
    // Converts the numeric id into its resource name so the exception message is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
