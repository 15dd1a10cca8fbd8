package com.mellaren.dhealth.chart

import android.app.Application
import android.content.Context

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import c.a.a.a.c.g_2
import c.a.a.a.d.i_2
import c.a.a.a.d.j
import c.a.a.a.d.k
import c.a.a.a.e.c_2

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
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Chart state for the metric type held in count; entries holds only records of that type, gathered
 * by the last load.
 */
class ChartViewModel(application: Application) : AndroidViewModel(application), HealthViewModel {

    private val appContext: Context = application.applicationContext
    private val mutableState = MutableLiveData<ViewState>()
    override val state: LiveData<ViewState> get() = mutableState
    private var job = Job()
    /**
     * Launches run on the main thread and are cancelled together through job, so setValue calls
     * inside them stay on the main thread.
     */
    private var scope = CoroutineScope(Dispatchers.Main + job)
    override val entries = ArrayList<HealthRecord>()
    override var count: Int = 0
    override var isSaving: Boolean = true
    private val dateFormat = SimpleDateFormat("dd MMM yyyy", Locale.US)

    override fun load() {
        clear()
    }

    override fun refresh() {
        // Cancelling job also cancels scope, and job is not replaced here.
        job.cancel()
    }

    /**
     * Types without a branch, such as 7, get an empty list.
     */
    private fun buildReferenceLines(): ArrayList<g_2> {
        val list = arrayListOf<g_2>()
        when (count) {
            0 -> {
                g_2(5.7f, appContext.getString(R.string.prediab)).apply {
                    r(0xffffb347.toInt()); s(1f); h(0xffd3d3d3.toInt()); i(12f); list.add(this)
                }
                g_2(6.5f, appContext.getString(R.string.diab)).apply {
                    r(0xffff6961.toInt()); s(1f); h(0xffd3d3d3.toInt()); i(12f); list.add(this)
                }
            }
            8 -> {
                g_2(100f, appContext.getString(R.string.prediab)).apply {
                    r(0xffffb347.toInt()); s(1f); h(0xffd3d3d3.toInt()); i(12f); list.add(this)
                }
                g_2(126f, appContext.getString(R.string.diab)).apply {
                    r(0xffff6961.toInt()); s(1f); h(0xffd3d3d3.toInt()); i(12f); list.add(this)
                }
            }
            9 -> {
                g_2(140f, appContext.getString(R.string.prediab)).apply {
                    r(0xffffb347.toInt()); s(1f); h(0xffd3d3d3.toInt()); i(12f); list.add(this)
                }
                g_2(200f, appContext.getString(R.string.diab)).apply {
                    r(0xffff6961.toInt()); s(1f); h(0xffd3d3d3.toInt()); i(12f); list.add(this)
                }
            }
            1 -> {
                g_2(130f, appContext.getString(R.string.high)).apply {
                    r(0xffff6961.toInt()); s(1f); h(0xffd3d3d3.toInt()); i(12f); list.add(this)
                }
            }
            3 -> {
                g_2(180f, appContext.getString(R.string.high)).apply {
                    r(0xffff6961.toInt()); s(1f); h(0xffd3d3d3.toInt()); i(12f); list.add(this)
                }
            }
            4 -> {
                g_2(200f, appContext.getString(R.string.high)).apply {
                    r(0xffff6961.toInt()); s(1f); h(0xffd3d3d3.toInt()); i(12f); list.add(this)
                }
            }
            2 -> {
                g_2(40f, appContext.getString(R.string.low)).apply {
                    r(0xffff6961.toInt()); s(1f); h(0xffd3d3d3.toInt()); i(12f); list.add(this)
                }
            }
            5 -> {
                g_2(30f, appContext.getString(R.string.high)).apply {
                    r(0xffff6961.toInt()); s(1f); h(0xffd3d3d3.toInt()); i(12f); list.add(this)
                }
            }
            6 -> {
                g_2(120f, appContext.getString(R.string.optimal)).apply {
                    r(0xff00ff00.toInt()); s(1f); h(0xffd3d3d3.toInt()); i(12f)
                    j(10f, 10f, 0f); list.add(this)
                }
                g_2(80f, appContext.getString(R.string.optimal)).apply {
                    r(0xff00ffff.toInt()); s(1f); h(0xffd3d3d3.toInt()); i(12f)
                    j(10f, 10f, 0f); list.add(this)
                }
            }
        }
        return list
    }

    /**
     * Only type 7 records become lines, placed at their millis. A Float keeps 24 bits, so millis
     * near 1.7e12 round to steps of 131072 ms, about 2 minutes.
     */
    private suspend fun getEventLines(dao: HealthDao): ArrayList<g_2> {
        val events = withContext(Dispatchers.IO) { dao.getAll() }
        val list = arrayListOf<g_2>()
        for (record in events) {
            if (record.type != 7) continue
            g_2(record.millis.toFloat(), record.stringValue).apply {
                r(0x80ffffff.toInt()); s(0.3f); h(0xa0d3d3d3.toInt()); i(14f)
                j(20f, 10f, 0f); list.add(this)
            }
        }
        return list
    }

    private suspend fun getLineData(dao: HealthDao): j {
        // The flag is cleared before loading, so the -2 notice is posted only on the first visit;
        // clear later replaces it with Success.
        val isFirstTime = getDefaultPrefs(appContext)
            .getBoolean(appContext.getString(R.string.chart_first_time), true)
        if (isFirstTime) {
            getDefaultPrefs(appContext).edit()
                .putBoolean(appContext.getString(R.string.chart_first_time), false).apply()
            mutableState.setValue(ViewState.Failure(appContext.getString(R.string.ex_data), -2))
        }
        // Records are appended to entries without clearing; clear empties entries before it starts
        // this load.
        val mainEntries = arrayListOf<i_2>()
        val diastEntries = arrayListOf<i_2>()
        val records = withContext(Dispatchers.IO) {
            // short pause on the first visit so the example-data notice shows first
            if (isFirstTime) delay(200)
            dao.getAll()
        }
        for (record in records) {
            when (count) {
                // Types with no branch here, including 7, add nothing and produce an empty set.
                1, 2, 3, 4, 5, 8, 9 -> if (record.type == count) {
                    entries.add(record); mainEntries.add(i_2(record.millis.toFloat(), record.intValue.toFloat(), record.uid))
                }
                6 -> if (record.type == count) {
                    entries.add(record)
                    mainEntries.add(i_2(record.millis.toFloat(), record.intValue.toFloat(), record.uid))
                    diastEntries.add(i_2(record.millis.toFloat(), record.intValue2.toFloat(), record.uid))
                }
                0 -> if (record.type == count) {
                    entries.add(record); mainEntries.add(i_2(record.millis.toFloat(), record.floatValue, record.uid))
                }
            }
        }
        if (count == 6) {
            val bps = k(mainEntries, appContext.getString(R.string.bp_syst))
            bps.n0(0xff00ff00.toInt()); bps.p0(0xffd3d3d3.toInt()); bps.q0(14f)
            // The diastolic set below uses the same thresholds from mainEntries, and both lists
            // always grow together.
            bps.o0(mainEntries.size <= 10); bps.y0(mainEntries.size <= 20); bps.x0(mainEntries.size <= 20)
            bps.h(c_2(0))
            val bpd = k(diastEntries, appContext.getString(R.string.bp_diast))
            bpd.n0(0xff00ffff.toInt()); bpd.p0(0xffd3d3d3.toInt()); bpd.q0(14f)
            bpd.o0(mainEntries.size <= 10); bpd.y0(mainEntries.size <= 20); bpd.x0(mainEntries.size <= 20)
            bpd.h(c_2(0))
            return j(bps, bpd)
        } else {
            val label = HealthMetrics.getMetricLabel(appContext, count)
            val set = k(mainEntries, label)
            set.n0(0xff00ffff.toInt()); set.p0(0xffd3d3d3.toInt()); set.q0(14f)
            set.o0(mainEntries.size <= 10); set.y0(mainEntries.size <= 20); set.x0(mainEntries.size <= 20)
            // Only count 0 plots floatValue; the other metrics plot whole numbers.
            set.h(c_2(if (count == 0) 1 else 0))
            return j(set)
        }
    }

    override fun clear() {
        entries.clear()
        mutableState.setValue(ViewState.Success())
        scope.launch {
            val db = MDHDatabase.getInstance(appContext)
            val dao = db.healthDao
            val data = getLineData(dao)
            val refLines = buildReferenceLines()
            // When isSaving is false the state carries null instead of event lines.
            val evLines = if (isSaving) getEventLines(dao) else null
            mutableState.setValue(ViewState.Success(data, refLines, evLines))
        }
    }

    // Time axis as (upper, lower) in millis, padded by a year or by 5% of the data span
    override val rangeA: Pair<Float, Float>
        get() {
            var upper = Calendar.getInstance().timeInMillis
            // Zero marks "unset", so a record at millis 0 is treated as no value yet.
            var latest = 0L
            var far_left = 0L
            val rel = entries.filter { it.type == count }
            for (record in rel) {
                if (latest == 0L || record.millis >= latest) latest = record.millis
                if (far_left == 0L || record.millis <= far_left) far_left = record.millis
            }
            // For example, records spanning 730 days give a margin of 36.5 days on each side. A
            // span of a year or less, or a single record, is padded a full year each way.
            val delta = latest - far_left
            var lower: Long
            if (rel.isEmpty()) {
                // The trailing L makes the last multiply Long; 31,536,000,000 would overflow Int.
                lower = upper - 365 * 24 * 3600 * 1000L
            } else if (rel.size == 1 || delta <= 365 * 24 * 3600 * 1000L) {
                upper = latest + 365 * 24 * 3600 * 1000L
                lower = far_left - 365 * 24 * 3600 * 1000L
            } else {
                val margin = (delta * 0.05f).toLong()
                upper = latest + margin
                lower = far_left - margin
            }
            if (lower < 0f) lower = 0L
            return Pair(upper.toFloat(), lower.toFloat())
        }

    // Value axis as (upper, lower) for the selected metric
    override val rangeB: Pair<Float, Float>
        get() {
            // far_left is the upper bound and lower the lower bound of the returned pair.
            var far_left = 16f
            var lower = 20f
            val rel = entries.filter { it.type == count }
            when (count) {
                0 -> {
                    var high = 7f; var low = 4f
                    for (record in rel) {
                        // The bound only moves when a value reaches it, so high ends as the
                        // largest value plus 1 when that value is at least 7, otherwise stays 7;
                        // it is capped at 16.
                        if (record.floatValue >= high) high = record.floatValue + 1f
                        if (record.floatValue <= low) low = record.floatValue - 1f
                    }
                    far_left = if (high > 16f) 16f else high; lower = low
                }
                8, 1 -> {
                    var high = 150f; var low = 100f
                    for (record in rel) {
                        // For example, values 90 and 160 give high 180 and low 70; values all
                        // between 101 and 149 keep 150 and 100.
                        if (record.intValue.toFloat() >= high) high = record.intValue + 20f
                        if (record.intValue.toFloat() <= low) low = record.intValue - 20f
                    }
                    if (high > 1000f) high = 1000f; far_left = high; lower = low
                }
                9, 4 -> {
                    var high = 220f; var low = 100f
                    for (record in rel) {
                        if (record.intValue.toFloat() >= high) high = record.intValue + 20f
                        if (record.intValue.toFloat() <= low) low = record.intValue - 20f
                    }
                    if (high > 1000f) high = 1000f; far_left = high; lower = low
                }
                3 -> {
                    var high = 170f; var low = 100f
                    for (record in rel) {
                        if (record.intValue.toFloat() >= high) high = record.intValue + 20f
                        if (record.intValue.toFloat() <= low) low = record.intValue - 20f
                    }
                    if (high > 1000f) high = 1000f; far_left = high; lower = low
                }
                5, 2 -> {
                    var high = 40f; var low = 20f
                    for (record in rel) {
                        if (record.intValue.toFloat() >= high) high = record.intValue + 10f
                        if (record.intValue.toFloat() <= low) low = record.intValue - 10f
                    }
                    if (high > 1000f) high = 1000f; far_left = high; lower = low
                }
                6 -> {
                    var diast_low = 60f; var syst_high = 140f
                    for (record in rel) {
                        if (record.intValue.toFloat() >= syst_high) syst_high = record.intValue + 20f
                        // Systolic values set the top and diastolic values set the bottom, so both
                        // series fit.
                        if (record.intValue2.toFloat() <= diast_low) diast_low = record.intValue2 - 20f
                    }
                    if (syst_high > 1000f) syst_high = 1000f; far_left = syst_high; lower = diast_low
                }
                else -> {
                    // Types without bounds, such as 7, give (0, 0).
                    far_left = 0f; lower = 0f
                }
            }
            // Subtracting the step can go below zero for small values; the axis never starts under
            // 0.
            if (lower < 0f) lower = 0f
            return Pair(far_left, lower)
        }

    override fun formatEntry(mdht: HealthRecord): Pair<String, String?> {
        val ent = Calendar.getInstance().apply { timeInMillis = mdht.millis }
        // Locale.US keeps month names fixed, for example "05 Mar 2021".
        val da = dateFormat.format(Date(ent.timeInMillis))
        val lng = HealthMetrics.getMetricLabel(appContext, mdht.type)
        val ss = when (mdht.type) {
            0 -> "${mdht.floatValue}"
            // Type 6 shows both values, for example "120:80".
            6 -> "${mdht.intValue}:${mdht.intValue2}"
            7 -> mdht.stringValue
            else -> "${mdht.intValue}"
        }
        val nt = mdht.notes
        // An empty note gives null rather than "Notes: ".
        val nts = if (nt.isEmpty()) null else "Notes: $nt"
        return Pair("$da $lng = $ss", nts)
    }
}
