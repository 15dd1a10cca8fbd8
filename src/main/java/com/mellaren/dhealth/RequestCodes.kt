/*
 * Marks the sign-in screen's result so the returning callback can recognise it.
 */
package com.mellaren.dhealth

/**
 * Request codes of activities started for a result; the update flow's 111 is kept in MainActivity.
 */
object RequestCodes {
    const val signIn = 9001
}
