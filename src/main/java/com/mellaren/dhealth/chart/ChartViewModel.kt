/*
 * Builds chart data for one selected health metric from the health database and publishes it
 * through a LiveData view state. load() and clear() launch a coroutine on the main dispatcher. It
 * reads all records off the main thread and keeps those whose type equals count, both in entries
 * and as line data sets. It then adds fixed reference lines for that metric and, when showEvents
 * is set, vertical lines for type-7 records, and posts a Success state. timeRange and valueRange
 * derive axis bounds from entries, so they reflect the last finished load. count, also reachable
 * as period, is read while the coroutine runs, so it must be set before load() for the result to
 * match.
 */
package com.mellaren.dhealth.chart

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import com.github.mikephil.charting.formatter.DefaultValueFormatter

import com.mellaren.dhealth.HealthDao
import com.mellaren.dhealth.HealthMetrics
import com.mellaren.dhealth.HealthRecord
import com.mellaren.dhealth.MDHDatabase
import com.mellaren.dhealth.R
import com.mellaren.dhealth.util.getDefaultPrefs

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ChartViewModel(application: Application) : AndroidViewModel(application), HealthViewModel {

    /**
     * Application context, which outlives any Activity, used for string resources, preferences and
     * the database.
     */
    private val appContext: Context = application.applicationContext
    /**
     * Private writable backing for state; LiveData.setValue requires the main thread, which the
     * Main dispatcher of scope provides inside the load coroutine.
     */
    private val mutableState = MutableLiveData<ViewState>()
    override val state: LiveData<ViewState> get() = mutableState
    /**
     * Parent of every load coroutine; scope runs on the main dispatcher, so loads can set LiveData
     * values directly and switch to IO only for database reads.
     */
    private var job = Job()
    private var scope = CoroutineScope(Dispatchers.Main + job)
    /**
     * Records of the selected type from the most recent load, read by timeRange and valueRange.
     */
    override val entries = ArrayList<HealthRecord>()
    /**
     * Selected metric type code; it chooses which records are kept, which reference lines are
     * drawn, the value formatter and the axis rules.
     */
    override var count: Int = 0
    /**
     * Delegates to count, so reading or assigning period reads or assigns count itself.
     */
    override var period: Int by this::count
    /**
     * Read when the load coroutine reaches its event step, so a change takes effect on the next
     * load.
     */
    override var showEvents: Boolean = true
    /**
     * Locale.US keeps the month abbreviations in English whatever the device locale.
     */
    private val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.US)

    /**
     * Reloading and clearing are the same operation: both reset the state and start a new load.
     */
    override fun load() {
        clear()
    }

    override fun cancel() {
        // Cancels the pending loads only, so the scope keeps taking new ones.
        job.cancelChildren()
    }

    /**
     * Returns horizontal lines at fixed values on the value axis. Types 0, 8 and 9 get two lines
     * and types 1 through 5 get one. Type 6 gets two dashed lines in the same colors as its two
     * data sets. Any other count gets an empty list.
     */
    private fun buildReferenceLines(): ArrayList<LimitLine> {
        val list = arrayListOf<LimitLine>()
        when (count) {
            0 -> {
                LimitLine(5.7f, appContext.getString(R.string.prediab)).apply {
                    setLineColor(0xffffb347.toInt()); setLineWidth(1f); setTextColor(0xffd3d3d3.toInt()); setTextSize(12f); list.add(this)
                }
                LimitLine(6.5f, appContext.getString(R.string.diab)).apply {
                    setLineColor(0xffff6961.toInt()); setLineWidth(1f); setTextColor(0xffd3d3d3.toInt()); setTextSize(12f); list.add(this)
                }
            }
            8 -> {
                LimitLine(100f, appContext.getString(R.string.prediab)).apply {
                    setLineColor(0xffffb347.toInt()); setLineWidth(1f); setTextColor(0xffd3d3d3.toInt()); setTextSize(12f); list.add(this)
                }
                LimitLine(126f, appContext.getString(R.string.diab)).apply {
                    setLineColor(0xffff6961.toInt()); setLineWidth(1f); setTextColor(0xffd3d3d3.toInt()); setTextSize(12f); list.add(this)
                }
            }
            9 -> {
                LimitLine(140f, appContext.getString(R.string.prediab)).apply {
                    setLineColor(0xffffb347.toInt()); setLineWidth(1f); setTextColor(0xffd3d3d3.toInt()); setTextSize(12f); list.add(this)
                }
                LimitLine(200f, appContext.getString(R.string.diab)).apply {
                    setLineColor(0xffff6961.toInt()); setLineWidth(1f); setTextColor(0xffd3d3d3.toInt()); setTextSize(12f); list.add(this)
                }
            }
            1 -> {
                LimitLine(130f, appContext.getString(R.string.high)).apply {
                    setLineColor(0xffff6961.toInt()); setLineWidth(1f); setTextColor(0xffd3d3d3.toInt()); setTextSize(12f); list.add(this)
                }
            }
            3 -> {
                LimitLine(180f, appContext.getString(R.string.high)).apply {
                    setLineColor(0xffff6961.toInt()); setLineWidth(1f); setTextColor(0xffd3d3d3.toInt()); setTextSize(12f); list.add(this)
                }
            }
            4 -> {
                LimitLine(200f, appContext.getString(R.string.high)).apply {
                    setLineColor(0xffff6961.toInt()); setLineWidth(1f); setTextColor(0xffd3d3d3.toInt()); setTextSize(12f); list.add(this)
                }
            }
            2 -> {
                LimitLine(40f, appContext.getString(R.string.low)).apply {
                    setLineColor(0xffff6961.toInt()); setLineWidth(1f); setTextColor(0xffd3d3d3.toInt()); setTextSize(12f); list.add(this)
                }
            }
            5 -> {
                LimitLine(30f, appContext.getString(R.string.high)).apply {
                    setLineColor(0xffff6961.toInt()); setLineWidth(1f); setTextColor(0xffd3d3d3.toInt()); setTextSize(12f); list.add(this)
                }
            }
            6 -> {
                LimitLine(120f, appContext.getString(R.string.optimal)).apply {
                    setLineColor(0xff00ff00.toInt()); setLineWidth(1f); setTextColor(0xffd3d3d3.toInt()); setTextSize(12f)
                    enableDashedLine(10f, 10f, 0f); list.add(this)
                }
                LimitLine(80f, appContext.getString(R.string.optimal)).apply {
                    setLineColor(0xff00ffff.toInt()); setLineWidth(1f); setTextColor(0xffd3d3d3.toInt()); setTextSize(12f)
                    enableDashedLine(10f, 10f, 0f); list.add(this)
                }
            }
        }
        return list
    }

    /**
     * Reads every record again, not only the selected type, and turns each type-7 record into a
     * vertical dashed line at its timestamp, labelled with its stringValue. The x axis uses millis
     * as Float, so the line lines up with data points of that moment.
     */
    private suspend fun getEventLines(dao: HealthDao): ArrayList<LimitLine> {
        val events = withContext(Dispatchers.IO) { dao.getAll() }
        val list = arrayListOf<LimitLine>()
        for (record in events) {
            if (record.type != 7) continue
            LimitLine(record.millis.toFloat(), record.stringValue).apply {
                setLineColor(0x80ffffff.toInt()); setLineWidth(0.3f); setTextColor(0xa0d3d3d3.toInt()); setTextSize(14f)
                enableDashedLine(20f, 10f, 0f); list.add(this)
            }
        }
        return list
    }

    private suspend fun getLineData(dao: HealthDao): LineData {
        val isFirstTime = appContext.getDefaultPrefs()
            .getBoolean(appContext.getString(R.string.chart_first_time), true)
        if (isFirstTime) {
            appContext.getDefaultPrefs().edit()
                .putBoolean(appContext.getString(R.string.chart_first_time), false).apply()
            // Failure code -2 carries the example-data notice; the Success posted when the
            // coroutine in clear() finishes overwrites it.
            mutableState.setValue(ViewState.Failure(appContext.getString(R.string.ex_data), -2))
        }
        // clear empties entries before it starts this load, and it is emptied again once the
        // records are read, so an overlapping load does not append them twice.
        val mainEntries = arrayListOf<Entry>()
        val diastEntries = arrayListOf<Entry>()
        val records = withContext(Dispatchers.IO) {
            // short pause on the first visit so the example-data notice shows first
            if (isFirstTime) delay(200)
            dao.getAll()
        }
        entries.clear()
        for (record in records) {
            when (count) {
                // Example: with count 3, a type-3 record with intValue 150 at millis t adds
                // Entry(t, 150f, uid), while a type-6 record is skipped; a count outside the
                // listed codes keeps nothing.
                1, 2, 3, 4, 5, 8, 9 -> if (record.type == count) {
                    entries.add(record); mainEntries.add(Entry(record.millis.toFloat(), record.intValue.toFloat(), record.uid))
                }
                // Both entries share the same x and are added together, so the two lists always
                // have equal size.
                6 -> if (record.type == count) {
                    entries.add(record)
                    mainEntries.add(Entry(record.millis.toFloat(), record.intValue.toFloat(), record.uid))
                    diastEntries.add(Entry(record.millis.toFloat(), record.intValue2.toFloat(), record.uid))
                }
                0 -> if (record.type == count) {
                    entries.add(record); mainEntries.add(Entry(record.millis.toFloat(), record.floatValue, record.uid))
                }
            }
        }
        if (count == 6) {
            val bps = LineDataSet(mainEntries, appContext.getString(R.string.bp_syst))
            bps.setColor(0xff00ff00.toInt()); bps.setValueTextColor(0xffd3d3d3.toInt()); bps.setValueTextSize(14f)
            // Point values show only for at most 10 points and circles for at most 20, so a set of
            // 15 points draws circles but no values; the second set uses the first set's size,
            // which is equal.
            bps.setDrawValues(mainEntries.size <= 10); bps.setDrawCircles(mainEntries.size <= 20); bps.setDrawCircleHole(mainEntries.size <= 20)
            bps.setValueFormatter(DefaultValueFormatter(0))
            val bpd = LineDataSet(diastEntries, appContext.getString(R.string.bp_diast))
            bpd.setColor(0xff00ffff.toInt()); bpd.setValueTextColor(0xffd3d3d3.toInt()); bpd.setValueTextSize(14f)
            bpd.setDrawValues(mainEntries.size <= 10); bpd.setDrawCircles(mainEntries.size <= 20); bpd.setDrawCircleHole(mainEntries.size <= 20)
            bpd.setValueFormatter(DefaultValueFormatter(0))
            return LineData(bps, bpd)
        } else {
            // The single data set takes its legend label from HealthMetrics for the count code.
            val label = HealthMetrics.getMetricLabel(appContext, count)
            val set = LineDataSet(mainEntries, label)
            set.setColor(0xff00ffff.toInt()); set.setValueTextColor(0xffd3d3d3.toInt()); set.setValueTextSize(14f)
            set.setDrawValues(mainEntries.size <= 10); set.setDrawCircles(mainEntries.size <= 20); set.setDrawCircleHole(mainEntries.size <= 20)
            // Type 0 plots floatValue and shows one decimal; the int-valued types show none.
            set.setValueFormatter(DefaultValueFormatter(if (count == 0) 1 else 0))
            return LineData(set)
        }
    }

    /**
     * Resets entries and posts an empty Success synchronously, then the coroutine reads the data,
     * builds reference and event lines in that order and posts the full Success. setValue is also
     * used outside the coroutine, so callers must be on the main thread.
     */
    override fun clear() {
        entries.clear()
        mutableState.setValue(ViewState.Success())
        // Each call launches a new child of job; earlier loads keep running, and only cancel()
        // stops them.
        scope.launch {
            val db = MDHDatabase.getInstance(appContext)
            val dao = db.healthDao()
            val data = getLineData(dao)
            val refLines = buildReferenceLines()
            // When showEvents is false the state carries null instead of event lines.
            val evLines = if (showEvents) getEventLines(dao) else null
            mutableState.setValue(ViewState.Success(data, refLines, evLines))
        }
    }

    // Time axis as (upper, lower) in millis, padded by a year or by 5% of the data span
    override val timeRange: Pair<Float, Float>
        get() {
            // With no records the axis ends now and reaches back one year.
            var upper = Calendar.getInstance().timeInMillis
            var latest = 0L
            var far_left = 0L
            val rel = entries.filter { it.type == count }
            for (record in rel) {
                // A millis of 0 counts as unset, so the first record seeds both latest and
                // far_left.
                if (latest == 0L || record.millis >= latest) latest = record.millis
                if (far_left == 0L || record.millis <= far_left) far_left = record.millis
            }
            val delta = latest - far_left
            var lower: Long
            if (rel.isEmpty()) {
                // 365*24*3600 is 31,536,000 and fits in Int; the final 1000L makes the product a
                // Long of 31,536,000,000 ms, a 365-day year, without Int overflow.
                lower = upper - 365 * 24 * 3600 * 1000L
            } else if (rel.size == 1 || delta <= 365 * 24 * 3600 * 1000L) {
                upper = latest + 365 * 24 * 3600 * 1000L
                lower = far_left - 365 * 24 * 3600 * 1000L
            } else {
                // Example: records spanning 1,000 days get a 50-day margin on each side; the 5% is
                // computed in Float and converted back to Long.
                val margin = (delta * 0.05f).toLong()
                upper = latest + margin
                lower = far_left - margin
            }
            // Keeps the axis from starting before the epoch when the earliest record is less than
            // a year after it.
            if (lower < 0f) lower = 0L
            return Pair(upper.toFloat(), lower.toFloat())
        }

    // Value axis as (upper, lower) for the selected metric
    override val valueRange: Pair<Float, Float>
        get() {
            // Placeholders only; every branch of the when below overwrites both.
            var upper = 16f
            var lower = 20f
            val rel = entries.filter { it.type == count }
            when (count) {
                0 -> {
                    var high = 7f; var low = 4f
                    // A value at or above high raises high to that value plus 1, so every value
                    // ends strictly below high. The gap over the largest can be under 1: values 8
                    // then 8.5 give high 9, not 9.5. low works the same way downward.
                    for (record in rel) {
                        if (record.floatValue >= high) high = record.floatValue + 1f
                        if (record.floatValue <= low) low = record.floatValue - 1f
                    }
                    // Only the upper bound is capped, at 16: a top reading of 20 gives high 21 but
                    // the axis stops at 16.
                    upper = if (high > 16f) 16f else high; lower = low
                }
                8, 1 -> {
                    var high = 150f; var low = 100f
                    for (record in rel) {
                        // Example: starting from 150 and 100, a reading of 180 raises high to 200
                        // and a reading of 90 lowers low to 70; high is capped at 1000.
                        if (record.intValue.toFloat() >= high) high = record.intValue + 20f
                        if (record.intValue.toFloat() <= low) low = record.intValue - 20f
                    }
                    if (high > 1000f) high = 1000f; upper = high; lower = low
                }
                9, 4 -> {
                    var high = 220f; var low = 100f
                    for (record in rel) {
                        if (record.intValue.toFloat() >= high) high = record.intValue + 20f
                        if (record.intValue.toFloat() <= low) low = record.intValue - 20f
                    }
                    if (high > 1000f) high = 1000f; upper = high; lower = low
                }
                3 -> {
                    var high = 170f; var low = 100f
                    for (record in rel) {
                        if (record.intValue.toFloat() >= high) high = record.intValue + 20f
                        if (record.intValue.toFloat() <= low) low = record.intValue - 20f
                    }
                    if (high > 1000f) high = 1000f; upper = high; lower = low
                }
                5, 2 -> {
                    // These types pad by 10 instead of 20, so a reading of 45 raises high from 40
                    // to 55.
                    var high = 40f; var low = 20f
                    for (record in rel) {
                        if (record.intValue.toFloat() >= high) high = record.intValue + 10f
                        if (record.intValue.toFloat() <= low) low = record.intValue - 10f
                    }
                    if (high > 1000f) high = 1000f; upper = high; lower = low
                }
                6 -> {
                    // The top follows intValue and the bottom intValue2, so both lines fit:
                    // readings 160 and 55 give bounds 180 and 35.
                    var diast_low = 60f; var syst_high = 140f
                    for (record in rel) {
                        if (record.intValue.toFloat() >= syst_high) syst_high = record.intValue + 20f
                        if (record.intValue2.toFloat() <= diast_low) diast_low = record.intValue2 - 20f
                    }
                    if (syst_high > 1000f) syst_high = 1000f; upper = syst_high; lower = diast_low
                }
                else -> {
                    // Types without a rule, such as 7, get (0, 0).
                    upper = 0f; lower = 0f
                }
            }
            // A negative lower bound, such as a reading of 5 minus a pad of 10 giving -5, is
            // clamped to 0.
            if (lower < 0f) lower = 0f
            return Pair(upper, lower)
        }

    /**
     * Builds "date label = value" for one record, plus "Notes: ..." or null when notes are empty.
     * Type 0 shows floatValue, type 6 shows intValue:intValue2 such as 120:80, type 7 shows
     * stringValue and the rest show intValue.
     */
    override fun formatEntry(mdht: HealthRecord): Pair<String, String?> {
        val date = dateFormat.format(Date(mdht.millis))
        val label = HealthMetrics.getMetricLabel(appContext, mdht.type)
        val value = when (mdht.type) {
            0 -> "${mdht.floatValue}"
            6 -> "${mdht.intValue}:${mdht.intValue2}"
            7 -> mdht.stringValue
            else -> "${mdht.intValue}"
        }
        val notes = mdht.notes
        val notesLine = if (notes.isEmpty()) null else "Notes: $notes"
        return Pair("$date $label = $value", notesLine)
    }
}
