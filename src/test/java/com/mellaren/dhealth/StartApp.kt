/*
 * Builds the app as startApp does and prints the first screen: the toolbar title, each chart
 * series as date=value pairs, the horizontal reference lines, the vertical event lines and any
 * snackbar text. It asserts nothing, so it fails only if start-up or the chart lookup does.
 */
package com.mellaren.dhealth

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The app's start under Robolectric, its host here: launches MainActivity as the launcher does and
 * prints what the first screen shows. Not a test (surefire runs only *Test); README: mvn test -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val activity = startApp().get()
        val chart = activity.chart()!!
        val day = SimpleDateFormat("yyyy-MM-dd", Locale.US)
        println("Toolbar: ${activity.supportActionBar?.title}")
        chart.data?.dataSets?.forEach { set ->
            println("Series ${set.label}: " + set.entries.joinToString { "${day.format(Date(it.x.toLong()))}=${it.y}" })
        }
        chart.axisLeft.limitLines.forEach { println("Reference line: ${it.label} at ${it.limit}") }
        chart.xAxis.limitLines.forEach { println("Event line: ${it.label} on ${day.format(Date(it.limit.toLong()))}") }
        activity.snackbarText()?.let { println("Snackbar: $it") }
    }
}
