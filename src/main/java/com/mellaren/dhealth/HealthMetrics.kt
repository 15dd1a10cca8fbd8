/*
 * Maps navigation item ids to fragment tags and fragment instances, and metric type numbers to
 * localized labels.
 */
package com.mellaren.dhealth

import android.content.Context
import androidx.fragment.app.Fragment
import com.mellaren.dhealth.chart.ChartFragment
import com.mellaren.dhealth.entry.EntryFragment

object HealthMetrics {

    val DEFAULT_LIMIT = 120

    fun clear() {

    }

    /**
     * Each listed id gets a fixed tag string; any other id falls back to "Unknown".
     */
    fun getFragmentTag(tabId: Int) = when (tabId) {
        R.id.mdh_frag -> "mdhtag"
        R.id.entry_frag -> "entrytag"
        R.id.website -> "website"
        R.id.privacy -> "privacy"
        R.id.storage_app -> "storage_app"
        R.id.more_apps -> "more_apps"
        R.id.gps_app -> "gps_app"
        R.id.music_app -> "music_app"
        R.id.share_app -> "share_app"
        R.id.leave_rating -> "leave_rating"
        else -> "Unknown"
    }

    /**
     * Only the two fragment ids yield a fresh instance; other ids, even those with tags above,
     * return null.
     */
    fun createFragment(tabId: Int): Fragment? = when (tabId) {
        R.id.mdh_frag -> ChartFragment()
        R.id.entry_frag -> EntryFragment()
        else -> null
    }

    /**
     * Types 0 through 9 select a string resource; a null context or any other type gives an empty
     * string, never null.
     */
    fun getMetricLabel(context: Context?, type: Int): String {
        return when (type) {
            0 -> context?.getString(R.string.hba1c).orEmpty()
            1 -> context?.getString(R.string.ldl).orEmpty()
            2 -> context?.getString(R.string.hdl).orEmpty()
            3 -> context?.getString(R.string.tg).orEmpty()
            4 -> context?.getString(R.string.tc).orEmpty()
            5 -> context?.getString(R.string.umicro).orEmpty()
            6 -> context?.getString(R.string.bp).orEmpty()
            7 -> context?.getString(R.string.le).orEmpty()
            8 -> context?.getString(R.string.fasting).orEmpty()
            9 -> context?.getString(R.string.pp).orEmpty()
            else -> ""
        }
    }
}
