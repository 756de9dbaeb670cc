/*
 * Binds the acc_fragment_root layout, whose RelativeLayout root holds one FrameLayout and two
 * ViewStub children. Both inflate overloads delegate to bind. bind finds the three children by id
 * and either constructs the binding or throws, naming the first id it could not find. The two
 * ViewStub fields keep pointing at the stubs themselves, so views inflated from a stub come from
 * the stub's inflate result, not from these fields.
 */
package com.midalix.orchestra.accompany.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.midalix.orchestra.accompany.R;

public final class AccFragmentRootBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final FrameLayout viewStubContent;

  @NonNull
  public final ViewStub viewStubError;

  @NonNull
  public final ViewStub viewStubNodata;

  private AccFragmentRootBinding(@NonNull RelativeLayout rootView,
      @NonNull FrameLayout viewStubContent, @NonNull ViewStub viewStubError,
      @NonNull ViewStub viewStubNodata) {
    this.rootView = rootView;
    this.viewStubContent = viewStubContent;
    this.viewStubError = viewStubError;
    this.viewStubNodata = viewStubNodata;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AccFragmentRootBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation: there is no parent, so no layout params are derived and nothing is
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AccFragmentRootBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params here; attaching is done by the next step, so the
    // returned root is always the layout's own RelativeLayout.
    View root = inflater.inflate(R.layout.acc_fragment_root, parent, false);
    // parent must be non-null whenever attachToParent is true.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AccFragmentRootBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in field order (content, error, nodata), and a break carries the id of the first
    // missing view to the exception below.
    missingId: {
      id = R.id.view_stub_content;
      FrameLayout viewStubContent = ViewBindings.findChildViewById(rootView, id);
      if (viewStubContent == null) {
        break missingId;
      }

      id = R.id.view_stub_error;
      // A ViewStub removes itself from its parent once inflated, so calling bind on a root after a
      // stub has been inflated fails at this lookup.
      ViewStub viewStubError = ViewBindings.findChildViewById(rootView, id);
      if (viewStubError == null) {
        break missingId;
      }

      id = R.id.view_stub_nodata;
      ViewStub viewStubNodata = ViewBindings.findChildViewById(rootView, id);
      if (viewStubNodata == null) {
        break missingId;
      }

      // A root of any type other than RelativeLayout throws ClassCastException at this cast.
      return new AccFragmentRootBinding((RelativeLayout) rootView, viewStubContent, viewStubError,
          viewStubNodata);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
