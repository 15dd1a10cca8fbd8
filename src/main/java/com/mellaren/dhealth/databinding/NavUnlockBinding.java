/*
 * Binds the views of a navigation unlock layout. bind looks up five child views by resource ID
 * under a root that must be a LinearLayout, and stores them in public final fields. The lookups
 * run in a fixed order inside a labeled block. The first one that returns null leaves the block
 * with id still holding that view's ID, and the method then throws NullPointerException naming
 * that resource. The private constructor is only called after every lookup succeeded, so each
 * field is non-null once built.
 */
package com.mellaren.dhealth.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;

import com.mellaren.dhealth.R;

public final class NavUnlockBinding {
  @NonNull
  public final TextView detailText;

  @NonNull
  public final AppCompatImageView icon;

  @NonNull
  public final RelativeLayout layout;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final Button updateButton;

  private NavUnlockBinding(@NonNull LinearLayout rootView, @NonNull TextView detailText,
      @NonNull AppCompatImageView icon, @NonNull RelativeLayout layout,
      @NonNull TextView titleText, @NonNull Button updateButton) {
    this.detailText = detailText;
    this.icon = icon;
    this.layout = layout;
    this.titleText = titleText;
    this.updateButton = updateButton;
  }

  @NonNull
  public static NavUnlockBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    // Any break out of this block skips the return, so the code after the block runs only when a
    // lookup failed.
    missingId: {
      id = R.id.nav_unlock_detail;
      TextView detailText = rootView.findViewById(id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.nav_unlock_icon;
      AppCompatImageView icon = rootView.findViewById(id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.nav_unlock_layout;
      RelativeLayout layout = rootView.findViewById(id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.nav_unlock_title;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.nav_update;
      Button updateButton = rootView.findViewById(id);
      if (updateButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a LinearLayout.
      return new NavUnlockBinding((LinearLayout) rootView, detailText, icon, layout, titleText,
          updateButton);
    }
    // getResourceName turns the failed integer ID into its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
