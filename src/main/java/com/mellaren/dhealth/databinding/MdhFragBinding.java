/*
 * Gives typed access to the mdh_frag layout: a floating add button, a LineChart, a marker
 * TextView, and the root ConstraintLayout, which is exposed both as getRoot and as the field
 * parent. inflate creates the view unattached, adds it to the parent if asked, and passes it to
 * bind. bind checks fab_plus, line_chart and tv_marker in that order and throws with the first
 * missing name.
 */
package com.mellaren.dhealth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.mellaren.dhealth.R;
import com.github.mikephil.charting.charts.LineChart;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class MdhFragBinding {
  private final ConstraintLayout rootView;

  public final FloatingActionButton fabPlus;

  public final LineChart lineChart;

  /**
   * The same object as getRoot(), exposed under a second name.
   */
  public final ConstraintLayout parent;

  public final TextView tvMarker;

  private MdhFragBinding(final ConstraintLayout rootView,
      final FloatingActionButton fabPlus, final LineChart lineChart,
      final ConstraintLayout parent, final TextView tvMarker) {
    this.rootView = rootView;
    this.fabPlus = fabPlus;
    this.lineChart = lineChart;
    this.parent = parent;
    this.tvMarker = tvMarker;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static MdhFragBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // The view is inflated unattached so that bind receives the layout's root. When attachToParent
    // is true, the parent argument must not be null.
    final View root = inflater.inflate(R.layout.mdh_frag, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MdhFragBinding bind(final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.fab_plus;
      FloatingActionButton fabPlus = rootView.findViewById(id);
      if (fabPlus == null) {
        break missingId;
      }

      id = R.id.line_chart;
      LineChart lineChart = rootView.findViewById(id);
      if (lineChart == null) {
        break missingId;
      }

      // This is the root view cast, not a lookup, so it needs no null check. The local name
      // shadows nothing here, because the method has no parameter called parent.
      ConstraintLayout parent = (ConstraintLayout) rootView;

      id = R.id.tv_marker;
      TextView tvMarker = rootView.findViewById(id);
      if (tvMarker == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the layout's root is a ConstraintLayout.
      return new MdhFragBinding((ConstraintLayout) rootView, fabPlus, lineChart, parent, tvMarker);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
