/*
 * Ties the acc_dialog_student_precount layout to typed fields for its root RelativeLayout, a
 * LinearLayout container and seven image views: six numbered iv_1 to iv_6 plus
 * ivDialogStudentPrecount. The inflate overloads build the view tree and delegate to bind. bind
 * resolves each child and throws a NullPointerException naming the first one absent; otherwise it
 * passes all eight to the private constructor.
 */
package com.midalix.orchestra.accompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.midalix.orchestra.accompany.R;

public final class AccDialogStudentPrecountBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final LinearLayout cllDialogStudentPrecount;

  @NonNull
  public final ImageView iv1;

  @NonNull
  public final ImageView iv2;

  @NonNull
  public final ImageView iv3;

  @NonNull
  public final ImageView iv4;

  @NonNull
  public final ImageView iv5;

  @NonNull
  public final ImageView iv6;

  @NonNull
  public final ImageView ivDialogStudentPrecount;

  private AccDialogStudentPrecountBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout cllDialogStudentPrecount, @NonNull ImageView iv1, @NonNull ImageView iv2,
      @NonNull ImageView iv3, @NonNull ImageView iv4, @NonNull ImageView iv5, @NonNull ImageView iv6,
      @NonNull ImageView ivDialogStudentPrecount) {
    this.rootView = rootView;
    this.cllDialogStudentPrecount = cllDialogStudentPrecount;
    this.iv1 = iv1;
    this.iv2 = iv2;
    this.iv3 = iv3;
    this.iv4 = iv4;
    this.iv5 = iv5;
    this.iv6 = iv6;
    this.ivDialogStudentPrecount = ivDialogStudentPrecount;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    // Returns the RelativeLayout cast in bind, the view that holds all the bound children.
    return rootView;
  }

  @NonNull
  public static AccDialogStudentPrecountBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccDialogStudentPrecountBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent, when given, only supplies layout parameters here; the addView below does the
    // attaching and needs a non-null parent.
    View root = inflater.inflate(R.layout.acc_dialog_student_precount, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccDialogStudentPrecountBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    // This is done to optimize the compiler's optimization pass.
    int id;
    // The lookup order is the container, iv_1 through iv_6, then iv_dialog_student_precount; for
    // example, if iv_4 is missing, four lookups succeed, id is left at R.id.iv_4 and the later
    // three are skipped.
    missingId: {
      id = R.id.cll_dialog_student_precount;
      LinearLayout cllDialogStudentPrecount = ViewBindings.findChildViewById(rootView, id);
      if (cllDialogStudentPrecount == null) {
        break missingId;
      }

      id = R.id.iv_1;
      ImageView iv1 = ViewBindings.findChildViewById(rootView, id);
      if (iv1 == null) {
        break missingId;
      }

      id = R.id.iv_2;
      ImageView iv2 = ViewBindings.findChildViewById(rootView, id);
      if (iv2 == null) {
        break missingId;
      }

      id = R.id.iv_3;
      ImageView iv3 = ViewBindings.findChildViewById(rootView, id);
      if (iv3 == null) {
        break missingId;
      }

      id = R.id.iv_4;
      ImageView iv4 = ViewBindings.findChildViewById(rootView, id);
      if (iv4 == null) {
        break missingId;
      }

      id = R.id.iv_5;
      ImageView iv5 = ViewBindings.findChildViewById(rootView, id);
      if (iv5 == null) {
        break missingId;
      }

      id = R.id.iv_6;
      ImageView iv6 = ViewBindings.findChildViewById(rootView, id);
      if (iv6 == null) {
        break missingId;
      }

      id = R.id.iv_dialog_student_precount;
      ImageView ivDialogStudentPrecount = ViewBindings.findChildViewById(rootView, id);
      if (ivDialogStudentPrecount == null) {
        break missingId;
      }

      // The RelativeLayout cast comes after all lookups, so a wrong root type shows up as a
      // ClassCastException only when every child exists.
      return new AccDialogStudentPrecountBinding((RelativeLayout) rootView, cllDialogStudentPrecount,
          iv1, iv2, iv3, iv4, iv5, iv6, ivDialogStudentPrecount);
    }
    // The resource name, not the number, goes into the message, so the failure points at the exact
    // layout child.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
