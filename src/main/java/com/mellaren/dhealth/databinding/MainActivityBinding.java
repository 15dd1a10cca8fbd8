/*
 * Gives typed access to the main_activity layout: an AdView, a DrawerLayout, a CoordinatorLayout,
 * a NavigationView, and a nested ToolbarBinding for the included toolbar, all under a LinearLayout
 * root. Both inflate overloads create the view unattached and end in bind. bind looks up each
 * child by id and stops at the first missing one. The included layout is itself wrapped by
 * ToolbarBinding.bind before the outer binding is built.
 */
package com.mellaren.dhealth.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;

import com.mellaren.dhealth.R;
import com.google.android.gms.ads.AdView;
import com.google.android.material.navigation.NavigationView;

public final class MainActivityBinding {
  private final LinearLayout rootView;

  public final AdView adView;

  public final DrawerLayout drawerLayout;

  /**
   * A nested binding rather than a plain view, so the toolbar's own children can be reached
   * through it.
   */
  public final ToolbarBinding includes;

  public final CoordinatorLayout mainLayout;

  public final NavigationView navigationView;

  private MainActivityBinding(final LinearLayout rootView, final AdView adView,
      final DrawerLayout drawerLayout, final ToolbarBinding includes,
      final CoordinatorLayout mainLayout,
      final NavigationView navigationView) {
    this.rootView = rootView;
    this.adView = adView;
    this.drawerLayout = drawerLayout;
    this.includes = includes;
    this.mainLayout = mainLayout;
    this.navigationView = navigationView;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent and no attaching; the caller sets getRoot() as its content or adds it
   * itself.
   */
  public static MainActivityBinding inflate(final LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static MainActivityBinding inflate(final LayoutInflater inflater,
      final ViewGroup parent, final boolean attachToParent) {
    // The view is inflated unattached so that bind gets the LinearLayout root; when attachToParent
    // is true, parent must not be null.
    final View root = inflater.inflate(R.layout.main_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static MainActivityBinding bind(final View rootView) {
    // Breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.adView;
      AdView adView = rootView.findViewById(id);
      if (adView == null) {
        break missingId;
      }

      id = R.id.drawer_layout;
      DrawerLayout drawerLayout = rootView.findViewById(id);
      if (drawerLayout == null) {
        break missingId;
      }

      id = R.id.includes;
      // The included layout is found as a plain View under the include's id and then handed to
      // ToolbarBinding.bind. A missing include stops here, before ToolbarBinding is ever asked.
      View includes = rootView.findViewById(id);
      if (includes == null) {
        break missingId;
      }
      ToolbarBinding binding_includes = ToolbarBinding.bind(includes);

      // The lookup uses the id main, while the field is named mainLayout.
      id = R.id.main;
      CoordinatorLayout mainLayout = rootView.findViewById(id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.navigation_view;
      NavigationView navigationView = rootView.findViewById(id);
      if (navigationView == null) {
        break missingId;
      }

      // The cast throws ClassCastException unless the root of main_activity is a LinearLayout.
      return new MainActivityBinding((LinearLayout) rootView, adView, drawerLayout,
          binding_includes, mainLayout, navigationView);
    }
    final String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
