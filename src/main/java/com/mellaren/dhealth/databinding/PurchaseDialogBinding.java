/*
 * Binds the views of the ml_purchase_dlg layout, whose root must be a ConstraintLayout. inflate
 * creates the layout and optionally adds it to a parent, then hands the new root to bind. bind
 * resolves nineteen child views by ID in a fixed order and passes them all to the private
 * constructor. The constructor keeps the ones exposed as public fields, along with the root. A
 * missing view stops the lookups at that point and raises NullPointerException naming its
 * resource, so no binding is ever built with a null view.
 */
package com.mellaren.dhealth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.mellaren.dhealth.R;

public final class PurchaseDialogBinding {
  /**
   * The root the binding was created from, reachable only through getRoot.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final RelativeLayout frameAds;

  @NonNull
  public final RelativeLayout frameInapp;

  @NonNull
  public final RelativeLayout frameSub;

  @NonNull
  public final CheckBox mlAdsCb;

  @NonNull
  public final TextView mlAppName;

  @NonNull
  public final CheckBox mlInappCb;

  @NonNull
  public final TextView mlPriceInapp;

  @NonNull
  public final TextView mlPriceSub;

  @NonNull
  public final TextView mlPrivacyLink;

  @NonNull
  public final CheckBox mlSubsCb;

  @NonNull
  public final Button okButton;

  /**
   * Argument order must match the call in bind. Several TextView and CheckBox parameters sit side
   * by side, so swapping two would still compile and silently bind the wrong view to a field.
   */
  private PurchaseDialogBinding(@NonNull ConstraintLayout rootView, @NonNull Button cancelButton,
      @NonNull RelativeLayout adsFrame, @NonNull RelativeLayout inappFrame,
      @NonNull RelativeLayout subsFrame, @NonNull CheckBox adsCheckBox,
      @NonNull ImageView mlAppIcon, @NonNull TextView appNameText, @NonNull TextView mlAppNote,
      @NonNull TextView detailAds, @NonNull TextView detailInapp, @NonNull TextView detailSub,
      @NonNull TextView mlDevMsg, @NonNull TextView heading, @NonNull CheckBox inappCheckBox,
      @NonNull TextView priceInappText, @NonNull TextView priceSubText,
      @NonNull TextView privacyLinkText, @NonNull CheckBox subsCheckBox, @NonNull Button okButton) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.frameAds = adsFrame;
    this.frameInapp = inappFrame;
    this.frameSub = subsFrame;
    this.mlAdsCb = adsCheckBox;
    this.mlAppName = appNameText;
    this.mlInappCb = inappCheckBox;
    this.mlPriceInapp = priceInappText;
    this.mlPriceSub = priceSubText;
    this.mlPrivacyLink = privacyLinkText;
    this.mlSubsCb = subsCheckBox;
    this.okButton = okButton;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PurchaseDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the returned view the layout's own root rather than the parent, so bind
    // receives the ConstraintLayout; parent still supplies layout parameters.
    View root = inflater.inflate(R.layout.ml_purchase_dlg, parent, false);
    if (attachToParent) {
      // Attaching happens here instead of inside inflate, so the root is added exactly once and
      // only on request.
      parent.addView(root);
    }
    // bind searches only the inflated root's subtree, so adding it to parent first does not change
    // which views are found.
    return bind(root);
  }

  @NonNull
  public static PurchaseDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    // Any break out of this block skips the return, so the code after the block runs only when a
    // lookup failed.
    missingId: {
      id = R.id.cancel_button;
      Button cancelButton = rootView.findViewById(id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.frame_ads;
      RelativeLayout adsFrame = rootView.findViewById(id);
      if (adsFrame == null) {
        break missingId;
      }

      id = R.id.frame_inapp;
      RelativeLayout inappFrame = rootView.findViewById(id);
      if (inappFrame == null) {
        break missingId;
      }

      id = R.id.frame_sub;
      RelativeLayout subsFrame = rootView.findViewById(id);
      if (subsFrame == null) {
        break missingId;
      }

      id = R.id.ml_ads_cb;
      CheckBox adsCheckBox = rootView.findViewById(id);
      if (adsCheckBox == null) {
        break missingId;
      }

      id = R.id.ml_app_icon;
      ImageView mlAppIcon = rootView.findViewById(id);
      if (mlAppIcon == null) {
        break missingId;
      }

      id = R.id.ml_app_name;
      TextView appNameText = rootView.findViewById(id);
      if (appNameText == null) {
        break missingId;
      }

      id = R.id.ml_app_note;
      TextView mlAppNote = rootView.findViewById(id);
      if (mlAppNote == null) {
        break missingId;
      }

      id = R.id.ml_detail_ads;
      TextView detailAds = rootView.findViewById(id);
      if (detailAds == null) {
        break missingId;
      }

      id = R.id.ml_detail_inapp;
      TextView detailInapp = rootView.findViewById(id);
      if (detailInapp == null) {
        break missingId;
      }

      id = R.id.ml_detail_sub;
      TextView detailSub = rootView.findViewById(id);
      if (detailSub == null) {
        break missingId;
      }

      id = R.id.ml_dev_msg;
      TextView mlDevMsg = rootView.findViewById(id);
      if (mlDevMsg == null) {
        break missingId;
      }

      id = R.id.ml_heading;
      TextView heading = rootView.findViewById(id);
      if (heading == null) {
        break missingId;
      }

      id = R.id.ml_inapp_cb;
      CheckBox inappCheckBox = rootView.findViewById(id);
      if (inappCheckBox == null) {
        break missingId;
      }

      id = R.id.ml_price_inapp;
      TextView priceInappText = rootView.findViewById(id);
      if (priceInappText == null) {
        break missingId;
      }

      id = R.id.ml_price_sub;
      TextView priceSubText = rootView.findViewById(id);
      if (priceSubText == null) {
        break missingId;
      }

      id = R.id.ml_privacy_link;
      TextView privacyLinkText = rootView.findViewById(id);
      if (privacyLinkText == null) {
        break missingId;
      }

      id = R.id.ml_subs_cb;
      CheckBox subsCheckBox = rootView.findViewById(id);
      if (subsCheckBox == null) {
        break missingId;
      }

      id = R.id.ok_button;
      Button okButton = rootView.findViewById(id);
      if (okButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root passed in is not a ConstraintLayout.
      return new PurchaseDialogBinding((ConstraintLayout) rootView, cancelButton, adsFrame,
          inappFrame, subsFrame, adsCheckBox, mlAppIcon, appNameText, mlAppNote, detailAds,
          detailInapp, detailSub, mlDevMsg, heading, inappCheckBox, priceInappText, priceSubText,
          privacyLinkText, subsCheckBox, okButton);
    }
    // getResourceName turns the failed integer ID into its full package:type/entry name for the
    // message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
