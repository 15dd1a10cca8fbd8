/*
 * Binds the toolbar layout. bind finds the Toolbar with ID app_bar under a root that must be a
 * LinearLayout. If the Toolbar is absent, it throws NullPointerException naming that ID.
 */
package com.mellaren.dhealth.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.mellaren.dhealth.R;

public final class ToolbarBinding {
  @NonNull
  public final Toolbar toolbar;

  private ToolbarBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar) {
    this.toolbar = toolbar;
  }

  @NonNull
  public static ToolbarBinding bind(@NonNull View rootView) {
    // The ID is recorded so that a missing view can be named in the exception.
    int id;
    // Breaking out of this block skips the return, so the code after it runs only when the lookup
    // failed.
    missingId: {
      id = R.id.app_bar;
      Toolbar toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a LinearLayout.
      return new ToolbarBinding((LinearLayout) rootView, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
