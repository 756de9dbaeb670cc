/*
 * Ties the acc_activity_accompany layout to typed fields for its root FrameLayout and two child
 * frames, camera and fl_webview. bind is the single place where views are resolved. Both inflate
 * overloads call it after inflating, and the private constructor just stores its results.
 */
package com.midalix.orchestra.accompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.midalix.orchestra.accompany.R;

public final class AccActivityAccompanyBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final FrameLayout activityRecord;

  @NonNull
  public final FrameLayout camera;

  @NonNull
  public final FrameLayout flWebview;

  private AccActivityAccompanyBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout activityRecord, @NonNull FrameLayout camera,
      @NonNull FrameLayout flWebview) {
    this.rootView = rootView;
    this.activityRecord = activityRecord;
    this.camera = camera;
    this.flWebview = flWebview;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccActivityAccompanyBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccActivityAccompanyBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.acc_activity_accompany, parent, false);
    // When attachToParent is true, parent must be non-null or addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccActivityAccompanyBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiler's optimization pass.
    int id;
    missingId: {
      // The root view itself is the activity_record container
      FrameLayout activityRecord = (FrameLayout) rootView;

      // id is first assigned here, so the throw below can only report camera or fl_webview.
      id = R.id.camera;
      FrameLayout camera = ViewBindings.findChildViewById(rootView, id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.fl_webview;
      FrameLayout flWebview = ViewBindings.findChildViewById(rootView, id);
      if (flWebview == null) {
        break missingId;
      }

      return new AccActivityAccompanyBinding((FrameLayout) rootView, activityRecord, camera,
          flWebview);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
