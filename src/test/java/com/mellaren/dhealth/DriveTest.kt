/*
 * Runs backup and restore from the drawer against a local HTTP server that acts as Drive. The
 * server's address reaches the app through the dhealth.drive.root system property. Each test
 * answers the sign-in screen by delivering an activity result through Robolectric and waits for
 * the outcome snackbar. It then checks the server's files, the my_file_id preference, the database
 * rows or the chart. Backups are JSON with a version number and one object per row.
 */
package com.mellaren.dhealth

import android.accounts.AccountManager
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import com.google.android.material.navigation.NavigationView
import com.mellaren.dhealth.activities.MainActivity
import drivestandin.DriveStandInServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Backup to and restore from Drive through the drawer, against the Drive stand-in server. */
@RunWith(RobolectricTestRunner::class)
class DriveTest {

    /**
     * A fresh server for every test, so file counts and ids start from nothing.
     */
    private lateinit var server: DriveStandInServer

    @Before
    fun startServer() {
        server = DriveStandInServer.start()
        // Set before any test starts the app, and cleared afterwards so no later test reaches a
        // stopped server.
        System.setProperty("dhealth.drive.root", server.rootUrl())
    }

    @After
    fun stopServer() {
        System.clearProperty("dhealth.drive.root")
        server.stop()
    }

    private fun MainActivity.drawer(id: Int) =
        onNavigationItemSelected(findViewById<NavigationView>(R.id.navigation_view)!!.menu.findItem(id))

    /** Answers the pending sign-in screen as the user would. */
    private fun MainActivity.signIn(result: Int = Activity.RESULT_OK, account: String? = "user@example.com") {
        // The pending sign-in request is popped and answered with its own intent, so the activity
        // matches the result to its request. A null account leaves out the account name extra.
        val request = shadowOf(this).nextStartedActivityForResult
        assertNotNull("sign-in screen started", request)
        val data = Intent().apply { if (account != null) putExtra(AccountManager.KEY_ACCOUNT_NAME, account) }
        shadowOf(this).receiveResult(request.intent, result, data)
    }

    private fun MainActivity.awaitSnackbar(res: Int) = settle { snackbarText() == getString(res) }

    private fun fileId(activity: Activity) =
        PreferenceManager.getDefaultSharedPreferences(activity).getString("my_file_id", null)

    /** Starts a restore from the drawer and waits for its confirmation dialog. */
    private fun MainActivity.restoreDialog(signIn: Boolean): AlertDialog {
        // Remembering the previous dialog keeps the wait from accepting one left over from an
        // earlier restore.
        val before = ShadowDialog.getLatestDialog()
        drawer(R.id.restore)
        if (signIn) signIn()
        settle { ShadowDialog.getLatestDialog().let { it != null && it !== before && it.isShowing } }
        return ShadowDialog.getLatestDialog() as AlertDialog
    }

    private fun AlertDialog.message() = findViewById<TextView>(android.R.id.message)!!.text.toString()

    @Test
    fun backupSignsInUploadsAllRowsAsJsonThenUpdatesTheSameFile() {
        val activity = startApp().get()
        // Nothing is uploaded until sign-in completes.
        activity.drawer(R.id.backup)
        assertEquals(0, server.fileCount())
        activity.signIn()
        activity.awaitSnackbar(R.string.bac_comp)

        assertEquals(1, server.fileCount())
        val id = server.fileIds()[0]
        assertEquals("my_diabetic_health.json", server.name(id))
        assertEquals(id, fileId(activity))
        // The uploaded file carries my_db_ver 1 and my_db_list, with one object of eight keys per
        // row.
        val json = JSONObject(server.content(id)!!)
        assertEquals(1, json.getInt("my_db_ver"))
        val list = json.getJSONArray("my_db_list")
        assertEquals(32, list.length())
        assertEquals(
            setOf("my_db_uid", "my_db_type", "my_db_millis", "my_db_fvalue", "my_db_ivalue", "my_db_ivalue2", "my_db_svalue", "my_db_notes"),
            list.getJSONObject(0).keys().asSequence().toSet())

        val first = server.content(id)
        activity.withDao { it.delete(it.getAll().first()) }
        // Already signed in, so backup runs without the sign-in screen and overwrites the same
        // file, now with 31 rows.
        activity.drawer(R.id.backup)
        assertNull("signed in already", shadowOf(activity).nextStartedActivityForResult)
        // The snackbar still shows bac_comp from the first backup, so only the changed content
        // proves the second upload arrived.
        settle { server.content(id) != first && activity.snackbarText() == activity.getString(R.string.bac_comp) }
        assertEquals(listOf(id), server.fileIds())
        assertEquals(31, JSONObject(server.content(id)!!).getJSONArray("my_db_list").length())
    }

    @Test
    fun restoreShowsTheCountReplacesRowsOnConfirmAndReloadsTheChartCancelKeepsRows() {
        val backup = listOf(
            HealthRecord(1, 0, 1_500_000_000_000, 8.1f),
            HealthRecord(2, 0, 1_600_000_000_000, 8.5f, notes = "after"),
            HealthRecord(3, 1, 1_550_000_000_000, intValue = 140))
        // Three rows out of date order, two HbA1c and one LDL, sit on the server under the name
        // backup uses.
        server.addFile("my_diabetic_health.json", "text/plain", json(backup))
        val activity = startApp().get()

        // The dialog reports the record count; cancelling leaves the 32 seeded rows.
        val cancelled = activity.restoreDialog(signIn = true)
        assertTrue(cancelled.message().startsWith("One backup found with 3 records"))
        cancelled.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        settle()
        assertEquals(32, activity.rows().size)

        activity.restoreDialog(signIn = false).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.awaitSnackbar(R.string.rest_comp)
        // Confirming replaces all rows with the backup's, uids included. The chart then reloads
        // with the two HbA1c points in date order.
        assertEquals(backup.sortedBy { it.millis }, activity.rows())
        settle { activity.chart()?.data?.dataSets?.firstOrNull()?.entries?.size == 2 }
        assertEquals(listOf(8.1f, 8.5f), activity.chart()!!.data.dataSets[0].entries.map { it.y })
    }

    @Test
    fun backupReadBackByRestoreKeepsEveryFieldOfEveryRow() {
        val activity = startApp().get()
        activity.withDao {
            // Rows with quotes, braces, a newline, non-ASCII text, a tiny float and a large millis
            // value check that every field survives JSON in both directions.
            it.insert(HealthRecord(0, 6, 1_234_567_890_123, 6.35f, 135, 85, "Walk \"daily\"", "ünï, {notes}\nline 2"))
            it.insert(HealthRecord(0, 0, 987_654_321, 1.0E-4f, notes = "tiny"))
        }
        val before = activity.rows()
        assertEquals(34, before.size)
        activity.drawer(R.id.backup)
        activity.signIn()
        activity.awaitSnackbar(R.string.bac_comp)

        // One different row in place of all of them shows that restore replaces rather than
        // merges.
        activity.withDao { it.clearAll(); it.insert(HealthRecord(type = 0, millis = 5, floatValue = 9f)) }
        activity.restoreDialog(signIn = false).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        activity.awaitSnackbar(R.string.rest_comp)
        assertEquals(before, activity.rows())
    }

    @Test
    fun backupWhoseSavedFileIsGoneFromDriveUploadsANewOne() {
        // A stored id the server does not have makes backup upload a new file and store its id.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
            .putString("my_file_id", "removed-in-drive").commit()
        val activity = startApp().get()
        activity.drawer(R.id.backup)
        activity.signIn()
        activity.awaitSnackbar(R.string.bac_comp)
        assertEquals(server.fileIds(), listOf(fileId(activity)))
    }

    @Test
    fun firstBackupThatCannotReachDriveShowsTheErrorAndKeepsNoFileId() {
        server.stop() // the root URL now points at a closed loopback port
        val activity = startApp().get()
        activity.drawer(R.id.backup)
        activity.signIn()
        activity.awaitSnackbar(R.string.bac_err)
        // A failed first upload stores no file id.
        assertNull(fileId(activity))
    }

    @Test
    fun cancelledSignInDoesNothingAndOneWithoutAccountShowsSignInFailed() {
        val activity = startApp().get()
        val shown = activity.snackbarText()
        activity.drawer(R.id.backup)
        // A cancelled sign-in changes neither the snackbar nor the server.
        activity.signIn(Activity.RESULT_CANCELED, account = null)
        settle()
        assertEquals(shown, activity.snackbarText())
        assertEquals(0, server.fileCount())

        activity.drawer(R.id.backup) // still not signed in: the sign-in screen is asked for again
        // An OK result without an account name counts as a failed sign-in: cloud_fail shows and
        // nothing is uploaded.
        activity.signIn(account = null)
        activity.awaitSnackbar(R.string.cloud_fail)
        assertEquals(0, server.fileCount())
        assertNull(fileId(activity))
    }

    /**
     * Builds a file in the layout backup writes; the float goes in as its toString text.
     */
    private fun json(rows: List<HealthRecord>) = JSONObject().put("my_db_ver", 1).put("my_db_list", JSONArray(rows.map {
        JSONObject().put("my_db_uid", it.uid).put("my_db_type", it.type).put("my_db_millis", it.millis)
            .put("my_db_fvalue", it.floatValue.toString()).put("my_db_ivalue", it.intValue).put("my_db_ivalue2", it.intValue2)
            .put("my_db_svalue", it.stringValue).put("my_db_notes", it.notes)
    })).toString()
}
