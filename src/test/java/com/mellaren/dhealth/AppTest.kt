/*
 * Starts MainActivity under Robolectric and checks first-start seeding, the stored night mode,
 * opening an older database file, navigation between the chart and entries screens, remote config,
 * in-app update and the share and link items. Tests start through startApp and read the outcome
 * from the fragment in the main container, the action bar title, snackbar text and the intents
 * Robolectric records instead of launching. settle lets queued and background work run, optionally
 * until a condition holds. The update test swaps a fake update manager into private fields by
 * reflection, so those field names must stay in step with MainActivity.
 */
package com.mellaren.dhealth

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.view.View
import androidx.appcompat.app.AppCompatDelegate
import androidx.preference.PreferenceManager
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.model.AppUpdateType
import com.mellaren.dhealth.activities.MainActivity
import com.mellaren.dhealth.chart.ChartFragment
import com.mellaren.dhealth.entry.EntryFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Start, navigation, remote config, in-app update and the link items. */
@RunWith(RobolectricTestRunner::class)
class AppTest {

    private fun MainActivity.screen() = supportFragmentManager.findFragmentById(R.id.main)

    @Test
    fun startSeedsExampleRowsAndShowsTheNoticeOnce() {
        // First start seeds 32 example rows and announces them with the ex_data snackbar.
        val activity = startApp().get()
        assertEquals("HbA1c", activity.supportActionBar?.title)
        assertTrue(activity.screen() is ChartFragment)
        assertEquals(32, activity.rows().size)
        assertEquals(activity.getString(R.string.ex_data), activity.snackbarText())

        // A second activity over the same database must neither seed again nor repeat the notice.
        // Waiting for plotted entries makes sure its load has finished before checking.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle { again.chart()?.data?.dataSets?.firstOrNull()?.entries?.isNotEmpty() == true }
        assertNotEquals(activity.getString(R.string.ex_data), again.snackbarText())
        assertEquals(32, again.rows().size)
    }

    @Test
    fun startAppliesTheStoredNightMode() {
        val app = RuntimeEnvironment.getApplication()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
        PreferenceManager.getDefaultSharedPreferences(app).edit()
            .putInt(app.getString(R.string.app_dark_mode), AppCompatDelegate.MODE_NIGHT_NO).commit()
        app.onCreate()
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun aDatabaseFileAtTheDeclaredVersion2StillOpens() {
        val app = RuntimeEnvironment.getApplication()
        startApp()
        resetDatabase()
        // Sets the file's user version to 2 directly through SQLite; the next Room access must
        // still open it and return all 32 rows.
        SQLiteDatabase.openDatabase(app.getDatabasePath("mdh.db").path, null, SQLiteDatabase.OPEN_READWRITE).use { it.version = 2 }
        assertEquals(32, app.rows().size)
    }

    @Test
    fun drawerFabHomeItemAndBackNavigate() {
        val activity = startApp().get()
        val drawerMenu = activity.findViewById<com.google.android.material.navigation.NavigationView>(R.id.navigation_view)!!.menu
        activity.onNavigationItemSelected(drawerMenu.findItem(R.id.entry_frag))
        settle()
        assertTrue(activity.screen() is EntryFragment)
        // Back from the entries screen returns to the chart. Later, back on the chart after the
        // fab and home round trip finishes the activity.
        activity.onBackPressed()
        settle()
        assertTrue(activity.screen() is ChartFragment)

        activity.findViewById<View>(R.id.fab_plus)!!.performClick()
        settle()
        // The fab shows the entries screen under tag entrytag, and the home menu item brings back
        // the chart's tag mdhtag.
        assertEquals("entrytag", activity.screen()?.tag)
        shadowOf(activity).clickMenuItem(R.id.menu_home)
        settle()
        assertEquals("mdhtag", activity.screen()?.tag)

        activity.onBackPressed()
        settle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun remoteConfigCopiesTheAnalyticsFlagIntoReporting() {
        val activity = startApp().get()
        val prefs = PreferenceManager.getDefaultSharedPreferences(activity)
        // The false default makes the check fail unless start-up copied a remote config value into
        // reporting_enabled.
        assertTrue(prefs.getBoolean(activity.getString(R.string.reporting_enabled), false))
    }

    @Test
    fun updateCheckShowsTheHeaderButtonThenTheRestartSnackbar() {
        val activity = startApp().get()
        // No Play Store here: the real check fails and nothing shows.
        assertEquals(View.GONE, activity.navHdr.updateButton.visibility)

        // The fake offers version code 2. Reflection puts it in place of the private
        // appUpdateManager and feeds its update info to the private updateListener, as a
        // successful real check would.
        val fake = FakeAppUpdateManager(activity).apply { setUpdateAvailable(2) }
        MainActivity::class.java.getDeclaredField("appUpdateManager").apply { isAccessible = true }.set(activity, fake)
        @Suppress("UNCHECKED_CAST")
        val listener = MainActivity::class.java.getDeclaredField("updateListener").apply { isAccessible = true }
            .get(activity) as com.google.android.play.core.tasks.OnSuccessListener<com.google.android.play.core.appupdate.AppUpdateInfo>
        fake.appUpdateInfo.addOnSuccessListener(listener)
        settle()
        assertEquals(View.VISIBLE, activity.navHdr.updateButton.visibility)

        // Clicking hides the button and asks for a flexible update. After the fake user accepts
        // and the download completes, the activity shows app_update_downloaded.
        activity.navHdr.updateButton.performClick()
        assertEquals(View.GONE, activity.navHdr.updateButton.visibility)
        assertTrue(fake.isConfirmationDialogVisible)
        assertEquals(AppUpdateType.FLEXIBLE, fake.typeForUpdateInProgress)
        fake.userAcceptsUpdate()
        fake.downloadStarts()
        fake.downloadCompletes()
        settle()
        assertEquals(activity.getString(R.string.app_update_downloaded), activity.snackbarText())
    }

    @Test
    fun shareAndLinkItemsOpenTheirIntents() {
        val activity = startApp().get()
        activity.handleMenuAction(R.id.share_app)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(activity.getString(R.string.app_name_desc), share.getStringExtra(Intent.EXTRA_TEXT))

        activity.handleMenuAction(R.id.privacy)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://developer.example/privacy-policy", view.dataString)
        // The link items open ACTION_VIEW intents, the GPS one through a market: URI, and none of
        // them finishes the activity.
        activity.handleMenuAction(R.id.gps_app)
        assertEquals("market://details?id=com.mellaren.gpswidget", shadowOf(activity).nextStartedActivity.dataString)
        assertFalse(activity.isFinishing)
    }
}
