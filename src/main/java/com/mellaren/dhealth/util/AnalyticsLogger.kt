/*
 * Sends a Firebase select-content event only when the reporting flag in the default shared
 * preferences is true. The flag defaults to false, so nothing is logged until the user has turned
 * it on.
 */
package com.mellaren.dhealth.util

import android.content.Context
import android.os.Bundle
import com.mellaren.dhealth.R
import com.google.firebase.analytics.FirebaseAnalytics

object AnalyticsLogger {

    fun logSelectContent(context: Context, contentType: String, itemId: String?) {
        if (!context.getDefaultPrefs().getBoolean(context.getString(R.string.reporting_enabled), false)) return
        val bundle = Bundle()
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType)
        // A null item id is left out of the bundle, so the event then carries only the content
        // type.
        itemId?.let {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, it)
        }
        FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle)
    }
}
