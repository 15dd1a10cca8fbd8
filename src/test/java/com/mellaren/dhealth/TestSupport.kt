/*
 * Shared helpers for the Robolectric tests. startApp clears the static singletons and the
 * database, waits for seeding, builds MainActivity and waits for chart data, so it must run before
 * any activity exists. settle drains the main looper while polling a condition, and every UI
 * action here is followed by it. The rest read the database off the main thread, drive the
 * toolbar's filter popup and read the snackbar.
 */
package com.mellaren.dhealth

import android.content.Context
import android.os.Looper
import android.view.MenuItem
import android.widget.ListView
import android.widget.TextView
import com.github.mikephil.charting.charts.LineChart
import com.mellaren.dhealth.activities.MainActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.Executors

/**
 * Runs the main looper until the app's background work (database IO, Drive calls) has delivered
 * and done holds, failing after 10 s.
 */
fun settle(done: () -> Boolean = { true }) {
    val end = System.currentTimeMillis() + 10_000
    while (true) {
        // Runs only what is queued now; background threads may post more later, hence the loop.
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) break
        // Past the deadline, check throws IllegalStateException with "timed out".
        check(System.currentTimeMillis() < end) { "timed out" }
        Thread.sleep(20)
    }
    // A final pause and idle catch work posted just after done became true; even with the default
    // condition the looper is idled twice, 50 ms apart.
    Thread.sleep(50)
    shadowOf(Looper.getMainLooper()).idle()
}

/** The database singleton outlives Robolectric's per-test app, so each start drops the old one. */
fun resetDatabase() {
    // The old instance is closed before the field is nulled, so its connection does not stay open.
    MDHDatabase::class.java.getDeclaredField("INSTANCE").apply {
        isAccessible = true
        (get(null) as MDHDatabase?)?.close()
        set(null, null)
    }
}

/**
 * Nulls a private static field through reflection; throws if the class or the field is not found.
 */
private fun clearStatic(className: String, field: String) =
    Class.forName(className).getDeclaredField(field).apply { isAccessible = true }.set(null, null)

/** Starts the launcher activity as a fresh install would and waits for the seeded chart. */
fun startApp(): ActivityController<MainActivity> {
    resetDatabase()
    // Static singletons of the libraries outlive Robolectric's per-test app too: the view-model
    // factory keeps the first app, and the snackbar queue an indefinite snackbar of an earlier test.
    clearStatic("androidx.lifecycle.ViewModelProvider\$AndroidViewModelFactory", "sInstance")
    clearStatic("com.google.android.material.snackbar.SnackbarManager", "snackbarManager")
    // The first open runs DatabaseSeeder on an IO thread; the chart's first load waits only 200 ms
    // for it, so on a slow test machine the start waits for the seeded rows first.
    settle { RuntimeEnvironment.getApplication().rows().size == 32 }
    val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    // The null-safe chain reads false until the chart exists and its first data set has entries.
    settle { controller.get().chart()?.data?.dataSets?.firstOrNull()?.entries?.isNotEmpty() == true }
    return controller
}

fun MainActivity.chart(): LineChart? = findViewById(R.id.line_chart)

/** Runs work on the app's DAO off the main thread, as Room requires. */
fun <T> Context.withDao(work: (HealthDao) -> T): T {
    // A new single-thread executor per call; get() blocks the caller and rethrows a failure of
    // work wrapped in ExecutionException.
    val executor = Executors.newSingleThreadExecutor()
    try {
        return executor.submit<T> { work(MDHDatabase.getInstance(this).healthDao()) }.get()
    } finally {
        // In finally, so the thread ends even when work throws.
        executor.shutdown()
    }
}

/** The database rows. */
fun Context.rows(): List<HealthRecord> = withDao { it.getAll() }

/** Opens the toolbar's filter popup and returns its list of menu items. */
fun MainActivity.openFilter(): ListView {
    shadowOf(this).clickMenuItem(R.id.menu_filter)
    settle()
    // The application's latest popup is the filter popup that was just opened.
    return shadowOf(application).latestPopupWindow.contentView as ListView
}

/**
 * first throws NoSuchElementException if no item has the id.
 */
fun ListView.position(id: Int) = (0 until adapter.count).first { (adapter.getItem(it) as MenuItem).itemId == id }

fun ListView.item(id: Int) = adapter.getItem(position(id)) as MenuItem

/** Taps the popup's item as a user does. */
fun ListView.pick(id: Int) {
    val pos = position(id)
    // Passes the adapter's own view, position and id, so the list's item listener gets what a real
    // tap would give it.
    performItemClick(adapter.getView(pos, null, this), pos, adapter.getItemId(pos))
    settle()
}

/** The text of the snackbar on screen, if any. */
fun MainActivity.snackbarText(): String? =
    findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.toString()
