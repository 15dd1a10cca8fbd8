/*
 * Checks the chart screen through the activity and its HealthViewModel: plotted values and lines,
 * the metric filter, the tap marker, fit-to-screen and the axis ranges the model computes. Most
 * tests read the chart widget right after start. Others switch metric through show, which sets
 * period and reloads, then inspect the Success state. Rows are changed through withDao before a
 * reload, so each range rule is driven by its own data.
 */
package com.mellaren.dhealth

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.mellaren.dhealth.activities.MainActivity
import com.mellaren.dhealth.chart.ChartFragment
import com.mellaren.dhealth.chart.HealthViewModel
import com.mellaren.dhealth.chart.ViewState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

/** The chart screen: plotted series, reference and event lines, filter, marker, zoom and ranges. */
@RunWith(RobolectricTestRunner::class)
class ChartTest {

    /**
     * The trailing L makes the last multiplication Long. 365*24*3600 is 31,536,000, which fits an
     * Int, and times 1000L it gives 31,536,000,000, which an Int could not hold.
     */
    private val year = 365 * 24 * 3600 * 1000L

    /**
     * The chart fragment is found by its tag mdhtag; its chartVMI is the model under test.
     */
    private fun MainActivity.vm(): HealthViewModel =
        (supportFragmentManager.findFragmentByTag("mdhtag") as ChartFragment).chartVMI

    /** Loads one metric as the fragment does and returns the finished state. */
    private fun HealthViewModel.show(metric: Int): ViewState.Success {
        period = metric
        clear()
        // Only a Success carrying lineData ends the wait, so states from before the load completes
        // are skipped.
        settle { (state.value as? ViewState.Success)?.lineData != null }
        return state.value as ViewState.Success
    }

    private fun View.tap(x: Float, y: Float) {
        val t = SystemClock.uptimeMillis()
        dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0))
    }

    @Test
    fun chartPlotsHbA1cInDateOrderWithReferenceAndEventLinesOverTheComputedRanges() {
        val activity = startApp().get()
        val chart = activity.chart()!!
        val vm = activity.vm()
        val set = chart.data!!.dataSets.single()
        assertEquals("HbA1c", set.label)
        assertEquals(listOf(4.6f, 4.8f, 5.4f, 5.7f, 6.4f, 7.0f, 5.6f), set.entries.map { it.y })
        // Points come in date order whatever order the rows were stored in, and the model's
        // entries match them one to one.
        assertEquals(set.entries.map { it.x }.sorted(), set.entries.map { it.x })
        assertEquals(7, vm.entries.size)

        assertEquals(listOf(5.7f to "Pre-diabetes", 6.5f to "Diabetes"), chart.axisLeft.limitLines.map { it.limit to it.label })
        val gym = activity.rows().single { it.type == 7 }
        // A life event becomes a vertical limit line at its time, labelled with its text.
        assertEquals(listOf(gym.millis.toFloat() to "Gym"), chart.xAxis.limitLines.map { it.limit to it.label })

        // Ranges are (top, bottom) pairs: second becomes the axis minimum and first the maximum.
        // Every point lies strictly inside, so both ends are padded.
        assertEquals(vm.timeRange.second, chart.xAxis.axisMinimum)
        assertEquals(vm.timeRange.first, chart.xAxis.axisMaximum)
        assertEquals(8f to 4f, vm.valueRange)
        assertEquals(vm.valueRange.second, chart.axisLeft.axisMinimum)
        assertEquals(vm.valueRange.first, chart.axisLeft.axisMaximum)
        assertTrue(set.entries.all { it.x > chart.xAxis.axisMinimum && it.x < chart.xAxis.axisMaximum })
    }

    @Test
    fun filterPopupChecksTheMetricSwitchesItAndTogglesLifeEvents() {
        val activity = startApp().get()
        val chart = activity.chart()!!
        var list = activity.openFilter()
        assertTrue(list.item(R.id.menu_hba).isChecked)
        assertEquals(false, list.item(R.id.menu_ldl).isChecked)
        assertTrue(list.item(R.id.menu_le).isChecked)

        list.pick(R.id.menu_ldl)
        settle { chart.data?.dataSets?.firstOrNull()?.label == "LDL" }
        assertEquals("LDL", activity.supportActionBar?.title)
        assertEquals(listOf(120f, 150f, 180f), chart.data!!.dataSets.single().entries.map { it.y })
        assertEquals(listOf(130f), chart.axisLeft.limitLines.map { it.limit })

        list = activity.openFilter()
        assertTrue(list.item(R.id.menu_ldl).isChecked)
        // menu_le toggles life events. Unchecking removes the Gym line but keeps LDL, and picking
        // it again brings the line back.
        list.pick(R.id.menu_le)
        settle { chart.data != null && chart.xAxis.limitLines.isEmpty() }
        assertEquals("LDL", chart.data!!.dataSets.single().label)

        list = activity.openFilter()
        assertEquals(false, list.item(R.id.menu_le).isChecked)
        list.pick(R.id.menu_le)
        settle { chart.xAxis.limitLines.isNotEmpty() }
        assertEquals(listOf("Gym"), chart.xAxis.limitLines.map { it.label })
    }

    @Test
    fun chartStillLoadsAfterTheAppWasSentToTheBackgroundAndBack() {
        val controller = startApp()
        controller.pause().stop()
        controller.restart().resume()
        val activity = controller.get()
        activity.openFilter().pick(R.id.menu_ldl)
        settle { activity.chart()?.data?.dataSets?.firstOrNull()?.label == "LDL" }
        assertEquals(listOf(120f, 150f, 180f), activity.chart()!!.data!!.dataSets.single().entries.map { it.y })
    }

    @Test
    fun tappingAPointShowsItsMarkerAndTappingAwayClearsIt() {
        val activity = startApp().get()
        val chart = activity.chart()!!
        val marker = activity.findViewById<TextView>(R.id.tv_marker)!!
        assertTrue(chart.width > 0 && chart.height > 0)
        val point = chart.data!!.dataSets.single().entries.first { it.y == 5.7f }
        // Maps data to pixels as if the plot filled the whole view, with y flipped because screen
        // y grows downwards. For 5.7 on a 4 to 8 axis the fraction is 0.425, so y lands at 0.575
        // of the height.
        val x = (point.x - chart.xAxis.axisMinimum) / (chart.xAxis.axisMaximum - chart.xAxis.axisMinimum) * chart.width
        val y = chart.height - (point.y - chart.axisLeft.axisMinimum) / (chart.axisLeft.axisMaximum - chart.axisLeft.axisMinimum) * chart.height

        chart.tap(x, y)
        settle()
        // The marker shows date, metric and value, with the notes on a second line.
        assertEquals("03 Apr 2010 HbA1c = 5.7\nNotes: oh oh", marker.text.toString())

        // The top right corner is away from every point, so tapping there clears the marker.
        chart.tap(chart.width - 1f, 1f)
        settle()
        assertEquals("", marker.text.toString())
    }

    @Test
    fun fitScreenResetsTheZoom() {
        val activity = startApp().get()
        val chart = activity.chart()!!
        chart.zoom(3f, 2f, -120f, 40f)
        // Fit screen must undo the earlier zoom and pan: scale back to 1 and translation back to
        // 0.
        shadowOf(activity).clickMenuItem(R.id.menu_fitscreen)
        settle()
        assertEquals(listOf(1f, 1f, 0f, 0f),
            listOf(chart.viewPortScaleX, chart.viewPortScaleY, chart.viewPortTransX, chart.viewPortTransY))
    }

    @Test
    fun rangesFollowEachMetricsValues() {
        val activity = startApp().get()
        val vm = activity.vm()
        val hba = activity.rows().filter { it.type == 0 }.map { it.millis }
        // The time range adds 5% of the span at each end. A 1,000 ms span gives a 50 ms margin,
        // and toLong drops any fraction.
        val margin = ((hba.max() - hba.min()) * 0.05f).toLong()
        assertEquals((hba.max() + margin).toFloat() to (hba.min() - margin).toFloat(), vm.timeRange)

        activity.withDao { it.insertAll(listOf(HealthRecord(millis = hba.max() + 1, floatValue = 18f), HealthRecord(millis = hba.max() + 2, floatValue = 0.5f))) }
        vm.show(0)
        // Readings of 18 and 0.5 stretch the HbA1c range only to the cap of 16 and the floor of 0.
        assertEquals("capped at 16, never below 0", 16f to 0f, vm.valueRange)

        vm.show(6)
        assertEquals("BP: systolic top, seeded diastolic above 60", 200f to 60f, vm.valueRange)
        // A diastolic reading of 50, below the seeded lowest, moves the blood pressure bottom down
        // to 30.
        activity.withDao { it.insert(HealthRecord(type = 6, millis = hba.max(), intValue = 130, intValue2 = 50)) }
        vm.show(6)
        assertEquals("BP bottom follows diastolic", 200f to 30f, vm.valueRange)

        val m = hba.max()
        // With one LDL row of 160 the span is zero, so the time range is padded a year each way.
        activity.withDao { it.clearAll(); it.insert(HealthRecord(type = 1, millis = m, intValue = 160)) }
        vm.show(1)
        assertEquals("single record padded a year", (m + year).toFloat() to (m - year).toFloat(), vm.timeRange)
        assertEquals(180f to 100f, vm.valueRange)

        vm.show(0)
        val now = System.currentTimeMillis()
        // With no HbA1c rows left, the time range ends near now and spans a year. Both are checked
        // within 600,000 ms, i.e. ten minutes.
        assertTrue(Math.abs(vm.timeRange.first.toDouble() - now) < 600_000)
        assertEquals(year.toDouble(), vm.timeRange.first.toDouble() - vm.timeRange.second.toDouble(), 600_000.0)
        assertEquals("empty HbA1c keeps its defaults", 7f to 4f, vm.valueRange)
    }

    @Test
    fun referenceLinesDependOnTheMetric() {
        val vm = startApp().get().vm()
        // Maps each metric code to its horizontal reference lines; code 7, life events, gets none.
        val expected = mapOf(0 to listOf(5.7f, 6.5f), 8 to listOf(100f, 126f), 9 to listOf(140f, 200f),
            1 to listOf(130f), 6 to listOf(120f, 80f), 7 to emptyList())
        expected.forEach { (metric, limits) ->
            assertEquals("metric $metric", limits, vm.show(metric).referenceLines!!.map { it.limit })
        }
        assertEquals(listOf("High"), vm.show(1).referenceLines!!.map { it.label })
    }

    @Test
    fun formatEntryShowsDateMetricValueAndNotes() {
        val vm = startApp().get().vm()
        val day = Calendar.getInstance().apply { set(2021, Calendar.MARCH, 5, 12, 0, 0) }.timeInMillis
        // formatEntry returns the marker line and a notes line, which is null when notes are
        // empty. Blood pressure joins its two values with a colon, and life events show
        // stringValue.
        assertEquals("05 Mar 2021 HbA1c = 6.1" to null, vm.formatEntry(HealthRecord(millis = day, floatValue = 6.1f)))
        assertEquals("05 Mar 2021 Blood pressure = 120:80" to "Notes: after run",
            vm.formatEntry(HealthRecord(type = 6, millis = day, intValue = 120, intValue2 = 80, notes = "after run")))
        assertEquals("05 Mar 2021 Life events = Gym" to null, vm.formatEntry(HealthRecord(type = 7, millis = day, stringValue = "Gym")))
        assertEquals("05 Mar 2021 LDL = 130", vm.formatEntry(HealthRecord(type = 1, millis = day, intValue = 130)).first)
    }
}
