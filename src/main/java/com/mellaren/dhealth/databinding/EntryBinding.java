/*
 * Gives typed access to the views of the entry_frag layout: a floating add button, a RecyclerView,
 * an empty-state TextView, and the root ConstraintLayout itself. inflate creates the layout
 * unattached, adds it to the parent if asked, then passes it to bind. bind looks up each child by
 * id and stops at the first one that is missing.
 */
package com.mellaren.dhealth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.mellaren.dhealth.R;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class EntryBinding {
  private final ConstraintLayout rootView;

  public final FloatingActionButton fabPlus;

  public final RecyclerView recyclerView;

  public final ConstraintLayout constraintLayout;

  public final TextView tvEmpty;

  private EntryBinding(final ConstraintLayout rootView,
      final FloatingActionButton fabPlus, final RecyclerView recyclerView,
      final ConstraintLayout constraintLayout, final TextView tvEmpty) {
    this.rootView = rootView;
    this.fabPlus = fabPlus;
    this.recyclerView = recyclerView;
    this.constraintLayout = constraintLayout;
    this.tvEmpty = tvEmpty;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static EntryBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // Inflating with false and adding the view separately means bind always gets the new root.
    // Inflating with attach set to true would return the parent instead.
    final View root = inflater.inflate(R.layout.entry_frag, parent, false);
    // If attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static EntryBinding bind(final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.fab_plus;
      FloatingActionButton fabPlus = rootView.findViewById(id);
      if (fabPlus == null) {
        break missingId;
      }

      id = R.id.recycler_view;
      RecyclerView recyclerView = rootView.findViewById(id);
      if (recyclerView == null) {
        break missingId;
      }

      // constraintLayout is the root view cast, not a lookup, so it has no null check and is the
      // same object that getRoot returns.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.tv_empty;
      TextView tvEmpty = rootView.findViewById(id);
      if (tvEmpty == null) {
        break missingId;
      }

      return new EntryBinding((ConstraintLayout) rootView, fabPlus, recyclerView, constraintLayout,
          tvEmpty);
    }
    // The full resource name goes into the message, in the form package:id/name, for example the
    // name for tv_empty.
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
