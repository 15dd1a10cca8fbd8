/*
 * Gives typed access to the entry_dlg_frag layout: a DatePicker, a Spinner and three EditText
 * fields, one for notes and two for values, all under a LinearLayout root. Both inflate overloads
 * create the view unattached and end in bind. bind checks the ids in a fixed order and throws with
 * the resource name of the first id it can't find.
 */
package com.mellaren.dhealth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.mellaren.dhealth.R;

public final class EntryDlgBinding {
  private final LinearLayout rootView;

  public final DatePicker datePick;

  public final Spinner spinner;

  public final EditText typeNotes;

  public final EditText typeValue;

  public final EditText typeValue2;

  private EntryDlgBinding(final LinearLayout rootView, final DatePicker datePick,
      final Spinner spinner, final EditText typeNotes,
      final EditText typeValue, final EditText typeValue2) {
    this.rootView = rootView;
    this.datePick = datePick;
    this.spinner = spinner;
    this.typeNotes = typeNotes;
    this.typeValue = typeValue;
    this.typeValue2 = typeValue2;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching; the caller places getRoot() in a view hierarchy
   * itself.
   */
  public static EntryDlgBinding inflate(final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static EntryDlgBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // The view is inflated unattached so that bind receives the layout's own root rather than the
    // parent.
    final View root = inflater.inflate(R.layout.entry_dlg_frag, parent, false);
    // If attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EntryDlgBinding bind(final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      // The checks run in this order: date_pick, spinner, type_notes, type_value, type_value2. If
      // several views are missing, the error names the earliest.
      id = R.id.date_pick;
      DatePicker datePick = rootView.findViewById(id);
      if (datePick == null) {
        break missingId;
      }

      id = R.id.spinner;
      Spinner spinner = rootView.findViewById(id);
      if (spinner == null) {
        break missingId;
      }

      id = R.id.type_notes;
      EditText typeNotes = rootView.findViewById(id);
      if (typeNotes == null) {
        break missingId;
      }

      id = R.id.type_value;
      EditText typeValue = rootView.findViewById(id);
      if (typeValue == null) {
        break missingId;
      }

      id = R.id.type_value2;
      EditText typeValue2 = rootView.findViewById(id);
      if (typeValue2 == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root of entry_dlg_frag is a LinearLayout,
      // even when all five children are found.
      return new EntryDlgBinding((LinearLayout) rootView, datePick, spinner, typeNotes, typeValue,
          typeValue2);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
