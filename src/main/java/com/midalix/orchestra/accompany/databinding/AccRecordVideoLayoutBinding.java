/*
 * Binds the acc_record_video_layout view tree. Its FrameLayout root holds a camera view, a
 * chronometer, a preview area and a set of image controls. Both inflate overloads end in bind,
 * which resolves twelve children by id. bind uses the root itself for the activityRecord field, so
 * activityRecord and getRoot return the same object. Children are checked in field order, and bind
 * throws a NullPointerException naming the first id it cannot find. Only a complete set produces
 * an instance.
 */
package com.midalix.orchestra.accompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.midalix.orchestra.accompany.R;
import com.wonderkiln.camerakit.CameraView;

public final class AccRecordVideoLayoutBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Holds the same object as rootView, because bind fills it with the root rather than a looked-up
   * child.
   */
  @NonNull
  public final FrameLayout activityRecord;

  @NonNull
  public final ImageView btnBack;

  /**
   * A camera widget from an external library; the layout must declare this exact type, or the
   * typed lookup in bind fails with ClassCastException.
   */
  @NonNull
  public final CameraView camera;

  @NonNull
  public final FrameLayout flWebview;

  @NonNull
  public final ImageView ivDel;

  @NonNull
  public final ImageView ivPlay;

  @NonNull
  public final ImageView ivSave;

  @NonNull
  public final ImageView ivVideo;

  @NonNull
  public final ImageView recordButton;

  @NonNull
  public final RelativeLayout rlPreview;

  @NonNull
  public final ImageView swicthCamera;

  @NonNull
  public final ImageView videoFlashLight;

  /**
   * bind only stores this Chronometer; it does not start, stop or configure it.
   */
  @NonNull
  public final Chronometer videoTime;

  private AccRecordVideoLayoutBinding(@NonNull FrameLayout rootView,
      @NonNull FrameLayout activityRecord, @NonNull ImageView btnBack, @NonNull CameraView camera,
      @NonNull FrameLayout flWebview, @NonNull ImageView ivDel, @NonNull ImageView ivPlay,
      @NonNull ImageView ivSave, @NonNull ImageView ivVideo, @NonNull ImageView recordButton,
      @NonNull RelativeLayout rlPreview, @NonNull ImageView swicthCamera,
      @NonNull ImageView videoFlashLight, @NonNull Chronometer videoTime) {
    this.rootView = rootView;
    this.activityRecord = activityRecord;
    this.btnBack = btnBack;
    this.camera = camera;
    this.flWebview = flWebview;
    this.ivDel = ivDel;
    this.ivPlay = ivPlay;
    this.ivSave = ivSave;
    this.ivVideo = ivVideo;
    this.recordButton = recordButton;
    this.rlPreview = rlPreview;
    this.swicthCamera = swicthCamera;
    this.videoFlashLight = videoFlashLight;
    this.videoTime = videoTime;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccRecordVideoLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent, so the root is not attached and gets no parent-derived layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccRecordVideoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets the inflater derive layout params from parent while returning
    // the FrameLayout root instead of parent.
    View root = inflater.inflate(R.layout.acc_record_video_layout, parent, false);
    // parent must be non-null when attachToParent is true, since addView is called on it.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccRecordVideoLayoutBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The root is cast directly instead of being looked up, because findChildViewById searches
      // only the root's descendants and never the root itself. This cast also throws
      // ClassCastException before any lookup if the root is not a FrameLayout.
      FrameLayout activityRecord = (FrameLayout) rootView;

      // From here on, id is updated before each lookup, so a break leaves id naming the view that
      // was missing. For example, with btn_back and camera found but fl_webview absent, the
      // exception reports fl_webview and the remaining nine views are never searched.
      id = R.id.btn_back;
      ImageView btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.camera;
      CameraView camera = ViewBindings.findChildViewById(rootView, id);
      if (camera == null) {
        break missingId;
      }

      id = R.id.fl_webview;
      FrameLayout flWebview = ViewBindings.findChildViewById(rootView, id);
      if (flWebview == null) {
        break missingId;
      }

      id = R.id.iv_del;
      ImageView ivDel = ViewBindings.findChildViewById(rootView, id);
      if (ivDel == null) {
        break missingId;
      }

      id = R.id.iv_play;
      ImageView ivPlay = ViewBindings.findChildViewById(rootView, id);
      if (ivPlay == null) {
        break missingId;
      }

      id = R.id.iv_save;
      ImageView ivSave = ViewBindings.findChildViewById(rootView, id);
      if (ivSave == null) {
        break missingId;
      }

      id = R.id.iv_video;
      ImageView ivVideo = ViewBindings.findChildViewById(rootView, id);
      if (ivVideo == null) {
        break missingId;
      }

      id = R.id.record_button;
      ImageView recordButton = ViewBindings.findChildViewById(rootView, id);
      if (recordButton == null) {
        break missingId;
      }

      id = R.id.rl_preview;
      RelativeLayout rlPreview = ViewBindings.findChildViewById(rootView, id);
      if (rlPreview == null) {
        break missingId;
      }

      id = R.id.swicth_camera;
      ImageView swicthCamera = ViewBindings.findChildViewById(rootView, id);
      if (swicthCamera == null) {
        break missingId;
      }

      id = R.id.video_flash_light;
      ImageView videoFlashLight = ViewBindings.findChildViewById(rootView, id);
      if (videoFlashLight == null) {
        break missingId;
      }

      id = R.id.video_time;
      Chronometer videoTime = ViewBindings.findChildViewById(rootView, id);
      if (videoTime == null) {
        break missingId;
      }

      // This second cast is on the same object as the first, so it cannot fail once the earlier
      // cast has succeeded.
      return new AccRecordVideoLayoutBinding((FrameLayout) rootView, activityRecord, btnBack,
          camera, flWebview, ivDel, ivPlay, ivSave, ivVideo, recordButton, rlPreview, swicthCamera,
          videoFlashLight, videoTime);
    }
    // Reached only through a break; the id is converted to its full resource name for the
    // exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
