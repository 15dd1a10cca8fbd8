/*
 * Sealed outcomes of a chart load: empty, line data with optional limit lines, or failure with a
 * message and code.
 */
package com.mellaren.dhealth.chart

import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.LineData

sealed class ViewState {
    class Empty : ViewState() {
        /**
         * Only Empty itself can set these, and it never does, so they stay null and 0.
         */
        var message: String? = null
            private set
        var code = 0
            private set
    }

    class Success(
        val lineData: LineData? = null,
        val referenceLines: ArrayList<LimitLine>? = null,
        val eventLines: ArrayList<LimitLine>? = null
    ) : ViewState()

    class Failure(val message: String, val code: Int) : ViewState()
}
