/*
 * Tells a listener how far a visible snackbar covers the bottom of the screen, so content can be
 * shifted. CoordinatorLayout uses layoutDependsOn to pair the ConstraintLayout with snackbar
 * views, then calls onDependentViewChanged as the snackbar moves and onDependentViewRemoved once
 * it is gone.
 */
package com.mellaren.dhealth

import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.snackbar.Snackbar
import kotlin.math.min

class ConstraintLayoutBehaviour(private val offsetListener: OffsetListener?) : CoordinatorLayout.Behavior<ConstraintLayout>() {
    override fun layoutDependsOn(parent: CoordinatorLayout, child: ConstraintLayout, dependency: View): Boolean {
        return dependency is Snackbar.SnackbarLayout
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: ConstraintLayout,
        dependency: View
    ): Boolean {
        // The result is never above 0. Fully shown, with translationY 0 and height 120, it gives
        // -120; halfway in, with translationY 60, it gives -60.
        val offset = min(0f, dependency.translationY - dependency.height)
        offsetListener?.onOffsetChanged(offset)
        return true
    }

    override fun onDependentViewRemoved(parent: CoordinatorLayout, child: ConstraintLayout, dependency: View) {
        super.onDependentViewRemoved(parent, child, dependency)
        // For any non-negative height this sends 0, which resets the listener once the snackbar is
        // removed.
        offsetListener?.onOffsetChanged(min(0, dependency.height).toFloat())
    }
}
