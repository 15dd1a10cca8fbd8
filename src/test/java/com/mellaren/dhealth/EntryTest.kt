/*
 * Checks the entries screen: how the list shows each row and colours its value, and the metric
 * filter. It also covers the add and edit dialog with its input limits, single and bulk delete,
 * and reloads or deletes that overlap. Tests reach the screen through the drawer and read bound
 * rows back as Row values after forcing a layout. They compare the list with the database through
 * rows and withDao. The dialog is found by its tag entry_dlg, and its buttons mean different
 * things when adding and when editing.
 */
package com.mellaren.dhealth

import android.os.Looper
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.mellaren.dhealth.activities.MainActivity
import com.mellaren.dhealth.entry.EntryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The entries screen: list, colours, filter, add/edit/delete dialog and delete all. */
@RunWith(RobolectricTestRunner::class)
class EntryTest {

    /**
     * What one bound list row shows; notes is null when its view is hidden.
     */
    private data class Row(val date: String, val metric: String, val value: String, val colour: Int, val notes: String?)

    /**
     * Text colours for a value: strong for the worse band, middle for the borderline one and plain
     * otherwise.
     */
    private val strong = -38559
    private val middle = -19641
    private val plain = -1

    private fun MainActivity.list() = findViewById<RecyclerView>(R.id.recycler_view)
    /**
     * Returns -1 while the list or adapter is missing, so a wait for any count, even 0, cannot
     * pass before the screen exists.
     */
    private fun MainActivity.count() = list()?.adapter?.itemCount ?: -1
    private fun MainActivity.vm() = (supportFragmentManager.findFragmentByTag("entrytag") as EntryFragment).entryVMI
    private fun MainActivity.emptyLabel() = findViewById<View>(R.id.tv_empty)!!.visibility

    private fun MainActivity.openEntries(rows: Int = 32) = apply {
        val drawer = findViewById<NavigationView>(R.id.navigation_view)!!.menu
        onNavigationItemSelected(drawer.findItem(R.id.entry_frag))
        // Waits until the list holds rows items, 32 by default for the seeded data.
        settle { count() == rows }
    }

    /** Scrolls pos into view and lays the list out, so its row is bound. */
    private fun MainActivity.rowView(pos: Int): View = list()!!.run {
        scrollToPosition(pos)
        // An exact 1920-pixel square measure and layout bind holders for the scrolled-to rows.
        // findViewHolderForAdapterPosition gives null for a position that is not bound.
        val size = View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
        measure(size, size)
        layout(0, 0, 1920, 1920)
        findViewHolderForAdapterPosition(pos)!!.itemView
    }

    private fun MainActivity.row(pos: Int): Row = rowView(pos).run {
        fun text(id: Int) = findViewById<TextView>(id)!!
        val notes = text(R.id.type_notes)
        Row(text(R.id.type_date).text.toString(), text(R.id.type_param).text.toString(),
            text(R.id.type_value).text.toString(), text(R.id.type_value).currentTextColor,
            if (notes.visibility == View.VISIBLE) notes.text.toString() else null)
    }

    /**
     * Null while no entry dialog is attached.
     */
    private fun MainActivity.dialog(): AlertDialog? =
        (supportFragmentManager.findFragmentByTag("entry_dlg") as? DialogFragment)?.dialog as? AlertDialog

    private fun MainActivity.openAddDialog(): AlertDialog {
        findViewById<View>(R.id.fab_plus)!!.performClick()
        settle { dialog()?.isShowing == true }
        return dialog()!!
    }

    private fun AlertDialog.field(id: Int) = findViewById<EditText>(id)!!

    private fun AlertDialog.pickType(pos: Int) {
        findViewById<Spinner>(R.id.spinner)!!.setSelection(pos)
        // settle lets the spinner's selection callback run, which switches the fields and the
        // input rules.
        settle()
    }


    @Test
    fun listShowsDateMetricColouredValueAndNotesOrTheEmptyLabel() {
        val activity = startApp().get().openEntries()
        assertEquals(View.GONE, activity.emptyLabel())
        val rows = activity.rows()
        // Finds the row's position by matching database rows, so the list order must equal rows()
        // order.
        fun shown(which: (HealthRecord) -> Boolean) = activity.row(rows.indexOfFirst(which))
        // A 5.7 HbA1c is borderline and 7.0 strong; blood pressure 120:80 and life events stay
        // plain.
        assertEquals(Row("2010/04/03", "HbA1c", "5.7", middle, "oh oh"), shown { it.notes == "oh oh" })
        assertEquals(Row("2014/10/09", "HbA1c", "7.0", strong, null), shown { it.floatValue == 7.0f })
        assertEquals(Row("2001/01/29", "Blood pressure", "120:80", plain, null), shown { it.type == 6 && it.intValue == 120 })
        assertEquals(Row("2014/12/02", "Life events", "Gym", plain, null), shown { it.type == 7 })

        activity.withDao { it.clearAll() }
        activity.openEntries(0)
        assertEquals(View.VISIBLE, activity.emptyLabel())
    }

    @Test
    fun twoReloadsBeforeTheFirstReadEndsListEachRowOnce() {
        val activity = startApp().get().openEntries()
        // Two reloads before the first finishes must not append twice: the list ends at 32, not
        // 64. The second settle lets the later reload finish too.
        activity.vm().reload()
        activity.vm().reload()
        settle { activity.count() >= 32 }
        settle()
        assertEquals(activity.rows(), activity.vm().entries)
        assertEquals(32, activity.count())
    }

    @Test
    fun filterPopupListsOneMetricChecksItAndAllListsEveryRow() {
        val activity = startApp().get().openEntries()
        activity.openFilter().pick(R.id.menu_fasting)
        // Fasting glucose alone has 3 rows; All brings back the 32.
        settle { activity.count() == 3 }
        assertEquals(listOf("Fasting glucose"), (0 until 3).map { activity.row(it).metric }.distinct())
        val popup = activity.openFilter()
        assertTrue(popup.item(R.id.menu_fasting).isChecked)

        activity.openFilter().pick(R.id.menu_all)
        settle { activity.count() == 32 }
    }

    @Test
    fun fabDialogAddsRowsStaysOpenAndDoneListsThem() {
        val activity = startApp().get().openEntries()
        val dlg = activity.openAddDialog()
        val add = dlg.getButton(AlertDialog.BUTTON_POSITIVE)
        // Add stays disabled until the value is valid for the chosen metric.
        assertFalse(add.isEnabled)
        dlg.pickType(1)
        // DatePicker months count from 0, so 0 is January and the row shows 2020/01/15.
        dlg.findViewById<DatePicker>(R.id.date_pick)!!.updateDate(2020, 0, 15)
        dlg.field(R.id.type_value).setText("150")
        dlg.field(R.id.type_notes).setText("after lunch")
        add.performClick()
        settle { activity.rows().size == 33 }
        // Add saves but keeps the dialog open, clears value and notes and disables itself. The
        // neutral Done button closes it, and the list then shows both rows.
        assertTrue(dlg.isShowing)
        assertEquals("", dlg.field(R.id.type_value).text.toString())
        assertFalse(add.isEnabled)

        dlg.field(R.id.type_value).setText("160")
        add.performClick()
        settle { activity.rows().size == 34 }
        dlg.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        settle { !dlg.isShowing && activity.count() == 34 }
        // Both rows share a date, so they are sorted by value before comparing.
        assertEquals(listOf(Row("2020/01/15", "LDL", "150", strong, "after lunch"), Row("2020/01/15", "LDL", "160", strong, null)),
            listOf(activity.row(32), activity.row(33)).sortedBy { it.value })
    }

    @Test
    fun tappedRowUpdatesThenDeletesFromItsDialog() {
        val activity = startApp().get().openEntries()
        val seeded = activity.rows()
        val pos = seeded.indexOfFirst { it.type == 1 && it.intValue == 180 }
        val uid = seeded[pos].uid
        activity.rowView(pos).performClick()
        settle { activity.dialog()?.isShowing == true }
        val dlg = activity.dialog()!!
        assertEquals("180", dlg.field(R.id.type_value).text.toString())
        // Editing fixes the metric, so the spinner is disabled. The positive button saves and
        // closes, while neutral here deletes.
        assertFalse(dlg.findViewById<Spinner>(R.id.spinner)!!.isEnabled)
        dlg.field(R.id.type_value).setText("175")
        dlg.field(R.id.type_notes).setText("retest")
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { activity.row(pos).value == "175" }
        assertFalse(dlg.isShowing)
        assertEquals(Row("2008/02/02", "LDL", "175", strong, "retest"), activity.row(pos))
        val saved = activity.rows().first { it.uid == uid }
        assertEquals(175 to "retest", saved.intValue to saved.notes)

        activity.rowView(pos).performClick()
        settle { activity.dialog()?.isShowing == true }
        assertEquals("175", activity.dialog()!!.field(R.id.type_value).text.toString())
        activity.dialog()!!.getButton(AlertDialog.BUTTON_NEUTRAL).performClick()
        settle { activity.rows().size == 31 && activity.count() == 31 }
        assertTrue(activity.rows().none { it.uid == uid })
    }

    @Test
    fun secondDeleteWhileTheFirstIsFinishingRemovesTheRightRow() {
        val activity = startApp().get().openEntries()
        val (first, second) = activity.vm().entries
        activity.vm().deleteRecord(first)
        // Idling starts the first delete, and the wait below is capped at 10 seconds. The second
        // delete must still remove its own row, leaving 30 rows and a list equal to the database.
        shadowOf(Looper.getMainLooper()).idle()
        // Waits without running the main thread: the first row leaves the database while its list
        // update stays queued.
        val end = System.currentTimeMillis() + 10_000
        while (activity.rows().any { it.uid == first.uid } && System.currentTimeMillis() < end) Thread.sleep(10)
        activity.vm().deleteRecord(second)
        settle { activity.rows().size == 30 && activity.count() == 30 }
        assertEquals(activity.rows(), activity.vm().entries)
    }

    @Test
    fun deleteAllEmptiesOnlyAfterConfirmation() {
        val activity = startApp().get().openEntries()
        fun deleteAll(button: Int) {
            // Opens delete-all from the menu and answers its confirmation with the given button.
            shadowOf(activity).clickMenuItem(R.id.menu_delete_all)
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(button).performClick()
        }
        // Cancelling keeps all 32 rows. Confirming empties both the database and the list and
        // shows the empty label.
        deleteAll(AlertDialog.BUTTON_NEGATIVE)
        settle()
        assertEquals(32, activity.rows().size)
        assertEquals(32, activity.count())

        deleteAll(AlertDialog.BUTTON_POSITIVE)
        settle { activity.rows().isEmpty() && activity.count() == 0 }
        assertEquals(View.VISIBLE, activity.emptyLabel())
    }

    @Test
    fun recordAddedAfterStopAndRestartIsSavedAndListed() {
        // A record added after a stop and restart must reach both the database and the list. With
        // the default metric it shows 6.1 as the last row.
        val controller = startApp()
        val activity = controller.get().openEntries()
        controller.pause().stop()
        controller.restart().resume()
        val dlg = activity.openAddDialog()
        dlg.field(R.id.type_value).setText("6.1")
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        settle { activity.rows().size == 33 && activity.count() == 33 }
        assertEquals("6.1", activity.row(32).value)
    }

    @Test
    fun valuesAreColouredByTheirMetricThresholds() {
        val activity = startApp().get()
        fun rec(type: Int, v: Int, v2: Int = 0) = HealthRecord(type = type, intValue = v, intValue2 = v2)
        // HDL is the one where low is bad; blood pressure needs only one reading over its limit.
        val cases = listOf(rec(8, 130) to strong, rec(8, 110) to middle, rec(8, 99) to plain, rec(9, 200) to strong,
            rec(9, 150) to middle, rec(2, 40) to strong, rec(6, 110, 81) to middle, HealthRecord(floatValue = 6.5f) to strong)
        // Each case is one day, 86,400,000 ms, after the previous one and later than every seeded
        // date, so the cases list in order from position 32 onwards.
        activity.withDao { dao ->
            cases.forEachIndexed { i, (r, _) -> dao.insert(r.copy(millis = 1_900_000_000_000L + i * 86_400_000L)) }
        }
        activity.openEntries(32 + cases.size)
        cases.forEachIndexed { i, (r, colour) -> assertEquals("$r", colour, activity.row(32 + i).colour) }
    }

    @Test
    fun addButtonAcceptsOnlyValuesInTheMetricsRange() {
        val activity = startApp().get().openEntries()
        val dlg = activity.openAddDialog()
        val add = dlg.getButton(AlertDialog.BUTTON_POSITIVE)
        val value = dlg.field(R.id.type_value)
        val value2 = dlg.field(R.id.type_value2)
        fun accepts(text: String) = value.setText(text).let { add.isEnabled }

        // HbA1c takes numbers from 1 to 20, and LDL whole numbers up to 1000. Blood pressure needs
        // both fields, and life events take any non-empty text.
        assertEquals(listOf(false, true, true, false, false), listOf("0.9", "1", "20", "20.1", "six").map(::accepts))
        dlg.pickType(1)
        assertEquals(listOf(true, false, false), listOf("1000", "1001", "12a").map(::accepts))

        dlg.pickType(6)
        assertEquals(View.VISIBLE, value2.visibility)
        assertFalse(accepts("120"))
        value2.setText("80")
        assertTrue(add.isEnabled)
        assertFalse(accepts(""))

        dlg.pickType(7)
        assertEquals(listOf(true, false), listOf("Gym", "").map(::accepts))
    }
}
