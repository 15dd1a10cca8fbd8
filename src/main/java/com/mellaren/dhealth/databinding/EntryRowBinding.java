/*
 * Gives typed access to one row of the entry_frag_row layout: four TextViews for the date, notes,
 * parameter and value, under a CardView root. inflate creates the row unattached, adds it to the
 * parent if asked, and passes it to bind. bind requires six child ids to be present and throws
 * with the name of the first one that is missing.
 */
package com.mellaren.dhealth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.mellaren.dhealth.R;

public final class EntryRowBinding {
  private final CardView rootView;

  public final TextView typeDate;

  public final TextView typeNotes;

  public final TextView typeParam;

  public final TextView typeValue;

  /**
   * The constructor takes type_caret and type_ll but keeps no field for them. bind still requires
   * both, so a layout without them fails to bind.
   */
  private EntryRowBinding(final CardView rootView, final ImageView typeCaret,
      final TextView typeDate, final LinearLayout typeLl,
      final TextView typeNotes, final TextView typeParam,
      final TextView typeValue) {
    this.rootView = rootView;
    this.typeDate = typeDate;
    this.typeNotes = typeNotes;
    this.typeParam = typeParam;
    this.typeValue = typeValue;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static EntryRowBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // The row is inflated unattached so that bind gets the CardView root. When attachToParent is
    // true, parent must not be null.
    final View root = inflater.inflate(R.layout.entry_frag_row, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EntryRowBinding bind(final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The checks run in this order: type_caret, type_date, type_ll, type_notes, type_param,
      // type_value. The earliest missing id is the one reported.
      id = R.id.type_caret;
      ImageView typeCaret = rootView.findViewById(id);
      if (typeCaret == null) {
        break missingId;
      }

      id = R.id.type_date;
      TextView typeDate = rootView.findViewById(id);
      if (typeDate == null) {
        break missingId;
      }

      id = R.id.type_ll;
      LinearLayout typeLl = rootView.findViewById(id);
      if (typeLl == null) {
        break missingId;
      }

      id = R.id.type_notes;
      TextView typeNotes = rootView.findViewById(id);
      if (typeNotes == null) {
        break missingId;
      }

      id = R.id.type_param;
      TextView typeParam = rootView.findViewById(id);
      if (typeParam == null) {
        break missingId;
      }

      id = R.id.type_value;
      TextView typeValue = rootView.findViewById(id);
      if (typeValue == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the layout's root is a CardView.
      return new EntryRowBinding((CardView) rootView, typeCaret, typeDate, typeLl, typeNotes,
          typeParam, typeValue);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
