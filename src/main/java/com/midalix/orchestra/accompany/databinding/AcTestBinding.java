/*
 * Ties the ac_test layout to typed fields for its root ConstraintLayout, four buttons and an edit
 * text. Both inflate overloads end in bind, which looks up the five views in a fixed order and
 * stores them through the private constructor. If any view is absent, bind throws a
 * NullPointerException carrying its resource name, so no field of a returned instance is null.
 */
package com.midalix.orchestra.accompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.midalix.orchestra.accompany.R;

public final class AcTestBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button btPlay;

  @NonNull
  public final Button btPlay2;

  @NonNull
  public final Button btPlay3;

  @NonNull
  public final Button btSpeed;

  @NonNull
  public final AppCompatEditText etSpeed;

  private AcTestBinding(@NonNull ConstraintLayout rootView, @NonNull Button btPlay,
      @NonNull Button btPlay2, @NonNull Button btPlay3, @NonNull Button btSpeed,
      @NonNull AppCompatEditText etSpeed) {
    this.rootView = rootView;
    this.btPlay = btPlay;
    this.btPlay2 = btPlay2;
    this.btPlay3 = btPlay3;
    this.btSpeed = btSpeed;
    this.etSpeed = etSpeed;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AcTestBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AcTestBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attachToParent false and then calling addView lets parent set layout
    // parameters without the inflater attaching the view; with attachToParent true, parent must
    // not be null.
    View root = inflater.inflate(R.layout.ac_test, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AcTestBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiler's optimization pass.
    int id;
    // Lookups run bt_play, bt_play2, bt_play3, bt_speed, et_speed; for example, if only bt_speed
    // is missing, the first three succeed, id then holds R.id.bt_speed, and the break jumps to the
    // throw with that name.
    missingId: {
      id = R.id.bt_play;
      Button btPlay = ViewBindings.findChildViewById(rootView, id);
      if (btPlay == null) {
        break missingId;
      }

      id = R.id.bt_play2;
      Button btPlay2 = ViewBindings.findChildViewById(rootView, id);
      if (btPlay2 == null) {
        break missingId;
      }

      id = R.id.bt_play3;
      Button btPlay3 = ViewBindings.findChildViewById(rootView, id);
      if (btPlay3 == null) {
        break missingId;
      }

      id = R.id.bt_speed;
      Button btSpeed = ViewBindings.findChildViewById(rootView, id);
      if (btSpeed == null) {
        break missingId;
      }

      id = R.id.et_speed;
      AppCompatEditText etSpeed = ViewBindings.findChildViewById(rootView, id);
      if (etSpeed == null) {
        break missingId;
      }

      // The cast assumes the layout root is a ConstraintLayout; a different root type fails here
      // with a ClassCastException rather than the missing-view message.
      return new AcTestBinding((ConstraintLayout) rootView, btPlay, btPlay2, btPlay3, btSpeed,
          etSpeed);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
