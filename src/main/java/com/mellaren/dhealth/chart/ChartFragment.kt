/*
 * Draws health records as a line chart and lets the user switch the charted metric from a popup
 * filter menu. onCreate obtains the view model and observes its ViewState, onStart asks it to load
 * and onStop cancels. A Success state rebuilds the whole chart in updateChart, Empty shows a toast
 * and Failure a snackbar. Tapping a point maps it back to its HealthRecord and prints that
 * record's text in tvMarker. Choosing a filter item sets period or showEvents on the model and
 * then calls clear().
 */
package com.mellaren.dhealth.chart

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.widget.PopupMenu
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.github.mikephil.charting.components.LimitLine
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.highlight.Highlight
import com.github.mikephil.charting.listener.OnChartValueSelectedListener

import com.mellaren.dhealth.ConstraintLayoutBehaviour
import com.mellaren.dhealth.HealthMetrics
import com.mellaren.dhealth.HealthRecord
import com.mellaren.dhealth.OffsetListener
import com.mellaren.dhealth.R
import com.mellaren.dhealth.myActivity
import com.mellaren.dhealth.activities.MainActivity
import com.mellaren.dhealth.databinding.MdhFragBinding
import com.google.android.material.snackbar.Snackbar

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ChartFragment : Fragment(), View.OnClickListener, OffsetListener, PopupMenu.OnMenuItemClickListener {

    /**
     * Assigned in onCreate and read by the observer, listeners and menus, so any use before
     * onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var chartVMI: HealthViewModel
    /**
     * Non-null only from onCreateView until onDestroyView, so code reaching views through binding
     * must run inside that window.
     */
    private var _binding: MdhFragBinding? = null
    /**
     * Cached by updateChart so its limit lines can be replaced on the next update.
     */
    private lateinit var xAxis: XAxis
    private lateinit var leftAxis: YAxis

    private val binding get() = _binding!!
    /**
     * Registered with the fragment as lifecycle owner, so LiveData delivers states only while the
     * fragment is started, when the view exists.
     */
    private val chartObserver = object : Observer<ViewState> {
        override fun onChanged(t: ViewState?) {
            when (t) {
                is ViewState.Success -> updateChart(t.lineData, t.referenceLines, t.eventLines)
                is ViewState.Empty -> activity?.let {
                    // The Empty state's code is used as the toast duration.
                    Toast.makeText(it, t.message, t.code).show()
                } ?: return
                is ViewState.Failure -> showSnackbar(t.message, t.code)
                // A null state clears HealthMetrics instead of touching the chart.
                null -> HealthMetrics.clear()
            }
        }
    }
    /**
     * Each chart entry carries its record's uid as a Long in Entry.data, and a tap looks it up by
     * linear search in chartVMI.entries. A non-Long value or a missing uid leaves the marker
     * unchanged.
     */
    private val valueSelectedListener = object : OnChartValueSelectedListener {
        override fun onValueSelected(entry: Entry?, h: Highlight?) {
            (entry?.data as? Long)?.let { id ->
                val record = chartVMI.entries.firstOrNull { it.uid == id }
                record?.run(::showMarker)
            }
        }

        // Clears the marker text when the selection is removed.
        override fun onNothingSelected() {
            showMarker(null)
        }
    }

    /**
     * Runs after onCreateView, so binding is available here. The root must sit in a
     * CoordinatorLayout, or the layout-params cast throws. The behaviour is given this fragment,
     * which implements OffsetListener.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        (activity as? MainActivity)?.supportActionBar?.setTitle(getString(R.string.hba1c))
        binding.fabPlus.setOnClickListener(this)
        val behavior = ConstraintLayoutBehaviour(this)
        (binding.root.layoutParams as CoordinatorLayout.LayoutParams).behavior = behavior
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed for onCreateOptionsMenu to be called.
        setHasOptionsMenu(true)
        // Scoped to this fragment, so the model survives configuration changes.
        chartVMI = ViewModelProvider(this).get(ChartViewModel::class.java)
        chartVMI.state.observe(this, chartObserver)
    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.fab_plus) {
            myActivity()?.handleMenuAction(R.id.entry_frag)
        }
    }

    /**
     * With no context (fragment detached) nothing changes and true is returned. Choosing menu_ldl,
     * for example, sets period to 1, sets the LDL title, then clears the model.
     */
    override fun onMenuItemClick(item: MenuItem): Boolean = context?.run {
        when (item.itemId) {
            R.id.menu_hba -> {
                chartVMI.period = 0
                (activity as? MainActivity)?.supportActionBar?.setTitle(getString(R.string.hba1c))
            }
            R.id.menu_ldl -> {
                chartVMI.period = 1
                (activity as? MainActivity)?.supportActionBar?.setTitle(getString(R.string.ldl))
            }
            R.id.menu_hdl -> {
                chartVMI.period = 2
                (activity as? MainActivity)?.supportActionBar?.setTitle(getString(R.string.hdl))
            }
            R.id.menu_tg -> {
                chartVMI.period = 3
                (activity as? MainActivity)?.supportActionBar?.setTitle(getString(R.string.tg))
            }
            R.id.menu_tc -> {
                chartVMI.period = 4
                (activity as? MainActivity)?.supportActionBar?.setTitle(getString(R.string.tc))
            }
            R.id.menu_umicro -> {
                chartVMI.period = 5
                (activity as? MainActivity)?.supportActionBar?.setTitle(getString(R.string.umicro))
            }
            R.id.menu_bp -> {
                chartVMI.period = 6
                (activity as? MainActivity)?.supportActionBar?.setTitle(getString(R.string.bp))
            }
            R.id.menu_fasting -> {
                chartVMI.period = 8
                (activity as? MainActivity)?.supportActionBar?.setTitle(getString(R.string.fasting))
            }
            R.id.menu_pp -> {
                chartVMI.period = 9
                (activity as? MainActivity)?.supportActionBar?.setTitle(getString(R.string.pp))
            }
            // Stores the inverse of the current check state. The visible check is redrawn from
            // showEvents the next time the popup opens.
            R.id.menu_le -> chartVMI.showEvents = !item.isChecked
            else -> return@run super.onOptionsItemSelected(item)
        }
        // Runs after every handled item, including the showEvents toggle.
        chartVMI.clear()
        // Marks the click as consumed.
        true
    } ?: true

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.mdh_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToParent is false because the fragment manager adds the view itself.
        _binding = MdhFragBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    override fun onStart() {
        super.onStart()
        // Paired with cancel in onStop, so returning to the fragment reloads.
        chartVMI.load()
    }

    override fun onStop() {
        super.onStop()
        chartVMI.cancel()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean = when (item.itemId) {
        R.id.menu_filter -> {
            // Anchors the popup on the toolbar's filter item view; if that view is not found no
            // popup appears, yet true is still returned.
            myActivity()?.findViewById<View>(R.id.menu_filter)?.run(::showFilterMenu)
            true
        }
        R.id.menu_fitscreen -> {
            // Resets any zoom or pan back to the full data range.
            binding.lineChart.fitScreen()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    /**
     * A null activity means no popup. Checks are set before show, so the popup reflects the
     * model's state when it opens.
     */
    private fun showFilterMenu(view: View) = activity?.let { PopupMenu(it, view) }?.apply {
        setOnMenuItemClickListener(this@ChartFragment)
        inflate(R.menu.mdh_popup_menu)
        updateFilterChecks(menu)
    }?.run(PopupMenu::show)

    override fun onOffsetChanged(offset: Float) {
        // The isVisible guard keeps binding from being read when no view is shown.
        if (isVisible) binding.fabPlus.translationY = offset
    }

    fun showSnackbar(message: String, duration: Int) {
        myActivity()?.run {
            Snackbar.make(root, message, duration).apply {
                // An indefinite snackbar gets an OK action, since tapping the action dismisses it.
                if (duration == Snackbar.LENGTH_INDEFINITE)
                    setAction("OK", NoOpClickListener)
            }.show()
        }
    }

    private fun updateFilterChecks(menu: Menu) = context?.resources?.apply {
        // A count outside the listed cases, such as 7, leaves no metric item checked.
        when (chartVMI.count) {
            0 -> menu.findItem(R.id.menu_hba).isChecked = true
            1 -> menu.findItem(R.id.menu_ldl).isChecked = true
            2 -> menu.findItem(R.id.menu_hdl).isChecked = true
            3 -> menu.findItem(R.id.menu_tg).isChecked = true
            4 -> menu.findItem(R.id.menu_tc).isChecked = true
            5 -> menu.findItem(R.id.menu_umicro).isChecked = true
            6 -> menu.findItem(R.id.menu_bp).isChecked = true
            8 -> menu.findItem(R.id.menu_fasting).isChecked = true
            9 -> menu.findItem(R.id.menu_pp).isChecked = true
        }
        // Mirrors showEvents, which menu_le inverts on click.
        menu.findItem(R.id.menu_le).isChecked = chartVMI.showEvents
    }

    private fun updateChart(lineData: LineData?, referenceLines: ArrayList<LimitLine>?,
                            eventLines: ArrayList<LimitLine>?) = with(binding.lineChart) {
        // Clears and redraws the old data before the axes are reconfigured.
        data = null
        binding.lineChart.invalidate()
        this@ChartFragment.xAxis = xAxis.apply {
            // DateAxisFormatter reads x values as epoch milliseconds, so timeRange must use that
            // unit. As a Float, a value near 1.7e12 has a step of 2^17 = 131072 ms, about two
            // minutes, which is fine for day labels.
            axisMinimum = chartVMI.timeRange.second
            axisMaximum = chartVMI.timeRange.first
            position = XAxis.XAxisPosition.BOTTOM
            valueFormatter = DateAxisFormatter()
            textSize = 12f
            textColor = -2894893
            // A hint to the chart library, not an exact count.
            labelCount = 3
        }
        axisRight.apply {
            setDrawLabels(false)
            setDrawAxisLine(false)
        }
        leftAxis = axisLeft.apply {
            axisMinimum = chartVMI.valueRange.second
            axisMaximum = chartVMI.valueRange.first
            textSize = 12f
            textColor = -2894893
        }
        // limit lines are rebuilt from scratch on every update
        leftAxis.removeAllLimitLines()
        // A null list leaves the axis with no reference lines.
        referenceLines?.forEach { leftAxis.addLimitLine(it) }
        this@ChartFragment.xAxis.removeAllLimitLines()
        eventLines?.forEach { this@ChartFragment.xAxis.addLimitLine(it) }
        isDragEnabled = true
        // lineData may be null, which leaves the chart with no data.
        setData(lineData)
        setOnChartValueSelectedListener(valueSelectedListener)
        setDrawBorders(true)
        setBorderWidth(0.5f)
        // Border and legend text share this color.
        0xFFD3D3D3.toInt().run {
            setBorderColor(this)
            legend.textColor = this
        }
        legend.apply {
            setEnabled(true)
            setXEntrySpace(20f)
        }
        // Forces a redraw with the new data and limit lines.
        binding.lineChart.invalidate()
    }

    private fun showMarker(record: HealthRecord?) {
        with(binding.tvMarker) {
            text = record?.run {
                // formatEntry returns a pair; a non-null second part goes on its own line under
                // the first, and a null record clears the text.
                chartVMI.formatEntry(this).run {
                    second?.run { "$first\n$this" } ?: first
                }
            } ?: ""
        }
    }

    /**
     * Formats x values as dates, such as "05 Mar 24", with Locale.US keeping English month names.
     * Any exception gives an empty label instead of failing the draw.
     */
    private class DateAxisFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String = try {
            SimpleDateFormat("dd MMM yy", Locale.US).format(Date(value.toLong()))
        } catch (e: Exception) {
            ""
        }
    }
}
