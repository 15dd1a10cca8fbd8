/*
 * Click listener that does nothing, for dismiss-only snackbar actions.
 */
package com.mellaren.dhealth.chart

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {}
}
