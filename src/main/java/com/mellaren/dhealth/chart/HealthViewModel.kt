/*
 * Defines what a chart screen needs from its model: axis ranges, the loaded records and an
 * observable ViewState, plus calls to load, cancel or clear.
 */
package com.mellaren.dhealth.chart

import androidx.lifecycle.LiveData
import com.mellaren.dhealth.HealthRecord

interface HealthViewModel {
    val timeRange: Pair<Float, Float>
    val valueRange: Pair<Float, Float>
    val state: LiveData<ViewState>
    val count: Int
    val entries: ArrayList<HealthRecord>
    var period: Int
    fun load()
    fun cancel()
    fun clear()
    fun formatEntry(entry: HealthRecord): Pair<String, String?>

    var showEvents: Boolean
}
