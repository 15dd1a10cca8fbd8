package com.mellaren.dhealth.chart

import c.a.a.a.c.g_2
import c.a.a.a.d.j

sealed class ViewState {
    /**
     * message and code can only be set inside Empty, so from outside they stay null and 0.
     */
    class Empty : ViewState() {
        var message: String? = null
            private set
        var code = 0
            private set
    }

    class Success(
        val summary: j? = null,
        val entries: ArrayList<g_2>? = null,
        val warnings: ArrayList<g_2>? = null
    ) : ViewState()

    class Failure(val message: String, val code: Int) : ViewState()
}
