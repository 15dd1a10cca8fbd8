/*
 * Receives the snackbar offset from ConstraintLayoutBehaviour, which is zero or negative.
 */
package com.mellaren.dhealth

interface OffsetListener {
    fun onOffsetChanged(offset: Float)
}
