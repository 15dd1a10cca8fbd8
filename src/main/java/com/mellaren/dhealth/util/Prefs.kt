/*
 * Gives any Context a short call for the app's default shared preferences, which AnalyticsLogger
 * reads.
 */
package com.mellaren.dhealth.util

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager

fun Context.getDefaultPrefs(): SharedPreferences {
    return PreferenceManager.getDefaultSharedPreferences(this)
}
