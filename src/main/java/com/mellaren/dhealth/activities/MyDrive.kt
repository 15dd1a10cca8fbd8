/*
 * Backs up the health records database to a JSON file in the user's Google Drive app-data folder
 * and restores the database from it. start() either launches Google sign-in or goes straight to
 * backup or restore; after sign-in, onSignInResult() resumes whichever action start() stored. Both
 * paths first run initializeHelperAndFileId(), which builds the Drive client once and looks up the
 * backup file's id. The id is kept in memory and in default preferences, so a later backup updates
 * the existing file instead of uploading a new one. Results are shown through whichever chart or
 * entry fragment is on screen.
 */
package com.mellaren.dhealth.activities

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.mellaren.dhealth.HealthRecord
import com.mellaren.dhealth.MDHDatabase
import com.mellaren.dhealth.R
import com.mellaren.dhealth.RequestCodes
import com.mellaren.dhealth.chart.ChartFragment
import com.mellaren.dhealth.entry.EntryFragment
import com.mellaren.dhealth.util.getDefaultPrefs
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.Scope
import com.google.android.material.snackbar.Snackbar
import com.google.api.client.extensions.android.http.AndroidHttp
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential
import com.google.api.client.json.jackson2.JacksonFactory
import com.google.api.services.drive.Drive
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import java.io.BufferedWriter
import java.io.File
import java.io.FileWriter
import java.io.IOException
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class MyDrive(val mainActivity: MainActivity) {

    /**
     * Requests the same drive.appdata scope that initializeHelperAndFileId gives the OAuth
     * credential, so the signed-in account can reach the app-data folder.
     */
    private val signInOptions = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
            .requestEmail()
            .requestScopes(Scope("https://www.googleapis.com/auth/drive.appdata"))
            .build()
    private val signInClient = GoogleSignIn.getClient(mainActivity, signInOptions)
    /**
     * Null until the user has signed in; start() uses null to decide whether to launch the sign-in
     * flow first.
     */
    private var account = GoogleSignIn.getLastSignedInAccount(mainActivity)
    private var driveHelper: DriveHelper? = null
    /**
     * Saved under "my_file_id" after a first upload, and replaced or cleared when
     * initializeHelperAndFileId lists Drive successfully.
     */
    private var fileId = mainActivity.getDefaultPrefs().getString("my_file_id", null)
    // 0 = backup, 1 = restore
    private var action = 0

    /**
     * Shows the start notice on the activity root with the accent background; completion and error
     * messages go through postMessage instead.
     */
    private fun showSnackbar(msg: String) {
        val snackbar = Snackbar.make(mainActivity.root, msg, Snackbar.LENGTH_SHORT)
        snackbar.view.setBackgroundColor(ContextCompat.getColor(mainActivity, R.color.accent))
        snackbar.show()
    }

    /**
     * Looks for the chart fragment by tag first and falls back to the entry fragment; if neither
     * is attached, the message is dropped. With clearVm, the found fragment's view model is
     * reloaded before the snackbar is shown.
     */
    private fun postMessage(msg: String, type: Int = -1, clearVm: Boolean = false) {
        val chartFramgent = mainActivity.supportFragmentManager.findFragmentByTag("mdhtag")
                as? ChartFragment
        if (chartFramgent != null) {
            if (clearVm) chartFramgent.chartVMI.load()
            chartFramgent.showSnackbar(msg, type)
        } else {
            val entryFramgent = mainActivity.supportFragmentManager.findFragmentByTag("entrytag")
                    as? EntryFragment
            if (entryFramgent != null) {
                if (clearVm) entryFramgent.entryVMI.reload()
                entryFramgent.showSnackbar(msg, type)
            }
        }
    }

    // Backup / Restore
    private fun startBackup() {
        showSnackbar(mainActivity.getString(R.string.bac_start))
        // Runs on the main thread so the Drive task listeners and postMessage can touch the UI; if
        // there is no account or no helper, it returns without a message after the start snackbar.
        CoroutineScope(Dispatchers.Main).launch {
            account ?: return@launch
            // Only builds the helper and lists files on the first call, so later backups rely on
            // the fileId already held.
            initializeHelperAndFileId(account!!)
            driveHelper ?: return@launch
            // The database read and file write run on the IO dispatcher; the pair hands both the
            // text and the file back to the main coroutine.
            val result = withContext(Dispatchers.IO) {
                val records = MDHDatabase.getInstance(mainActivity.applicationContext).healthDao().getAll()
                val jsonObj = JSONObject()
                jsonObj.put("my_db_ver", 1)
                val jsonArray = JSONArray()
                records.forEach {
                    val jsonRecord = JSONObject().apply {
                        put("my_db_uid", it.uid)
                        put("my_db_type", it.type)
                        put("my_db_millis", it.millis)
                        // The float is stored as text and read back with toFloat() on restore, so
                        // 5.5f becomes "5.5" and returns as 5.5f.
                        put("my_db_fvalue", it.floatValue.toString())
                        put("my_db_ivalue", it.intValue)
                        put("my_db_ivalue2", it.intValue2)
                        put("my_db_svalue", it.stringValue)
                        put("my_db_notes", it.notes)
                    }
                    jsonArray.put(jsonRecord)
                }
                jsonObj.put("my_db_list", jsonArray)
                val jsonText = jsonObj.toString()
                val jsonFile = File(mainActivity.filesDir, "my_diabetic_health.json")
                try {
                    // FileWriter overwrites any earlier copy in filesDir, so the file only ever
                    // holds the latest export.
                    BufferedWriter(FileWriter(jsonFile)).use { it.write(jsonText) }
                } catch (e: IOException) {
                    // No partial or older copy is left, so a first backup's upload fails and shows
                    // the backup error; the JSON text is still returned for the update path.
                    jsonFile.delete()
                }
                Pair(jsonText, jsonFile)
            }
            val (jsonText, jsonFile) = result
            // A known id updates the Drive file from the JSON text, while a first backup uploads
            // the local file and gets a new id.
            if (fileId != null) {
                driveHelper?.updateFile(fileId!!, "my_diabetic_health.json", jsonText)?.addOnSuccessListener {
                    postMessage(mainActivity.getString(R.string.bac_comp))
                }?.addOnFailureListener {
                    postMessage(mainActivity.getString(R.string.bac_err))
                }
            } else {
                driveHelper?.uploadFile(jsonFile)?.addOnSuccessListener {
                    // The new id is kept in memory and in prefs, so the next backup takes the
                    // update branch instead of creating a second file.
                    fileId = it
                    mainActivity.getDefaultPrefs().edit().putString("my_file_id", fileId).apply()
                    postMessage(mainActivity.getString(R.string.bac_comp))
                }?.addOnFailureListener {
                    postMessage(mainActivity.getString(R.string.bac_err))
                }
            }
        }
    }

    private fun startRestore() {
        showSnackbar(mainActivity.getString(R.string.restore_start))
        CoroutineScope(Dispatchers.Main).launch {
            account ?: return@launch
            initializeHelperAndFileId(account!!)
            driveHelper ?: return@launch
            fileId ?: return@launch
            // Turns the download task's callbacks into a suspending call. A failed download
            // resumes with null and the restore stops without a message, as it also does when
            // there is no fileId.
            val jsonText = suspendCoroutine<String?> { continuation ->
                driveHelper?.downloadFile(fileId!!)?.addOnSuccessListener {
                    continuation.resume(it.second)
                }?.addOnFailureListener { continuation.resume(null) }
            } ?: return@launch
            // org.json getters throw JSONException when a key is missing or the text is malformed,
            // and nothing in this coroutine catches it.
            val jsonObj = JSONObject(jsonText)
            jsonObj.getInt("my_db_ver")
            val jsonArray = jsonObj.getJSONArray("my_db_list")
            val recordsList = ArrayList<HealthRecord>()
            for (idx in 0 until jsonArray.length()) {
                val jsonRecord = jsonArray.getJSONObject(idx)
                // Each record keeps its original uid, so restored rows get the same primary keys
                // they had when backed up.
                val uid = jsonRecord.getLong("my_db_uid")
                val type = jsonRecord.getInt("my_db_type")
                val millis = jsonRecord.getLong("my_db_millis")
                val fValue = jsonRecord.getString("my_db_fvalue").toFloat()
                val iValue = jsonRecord.getInt("my_db_ivalue")
                val iValue2 = jsonRecord.getInt("my_db_ivalue2")
                val sValue = jsonRecord.getString("my_db_svalue")
                val notes = jsonRecord.getString("my_db_notes")
                val record = HealthRecord(uid, type, millis, fValue, iValue, iValue2, sValue, notes)
                recordsList.add(record)
            }
            // The count comes from the downloaded backup; the database is not touched until the
            // user confirms.
            val message = "One backup found with ${recordsList.size} records.\n\n" +
                    "Remove existing records and restore backup?\n\nNote: This action cannot be undone"
            AlertDialog.Builder(mainActivity)
                    .setMessage(message)
                    .setTitle(R.string.restore)
                    .setPositiveButton(mainActivity.getString(R.string.restore)) { _, _ ->
                        CoroutineScope(Dispatchers.Main).launch {
                            // clearAll must run before insertAll; in the other order the restored
                            // rows would be wiped.
                            withContext(Dispatchers.IO) {
                                MDHDatabase.getInstance(mainActivity.applicationContext).healthDao().apply {
                                    clearAll()
                                    insertAll(recordsList)
                                }
                            }
                            // clearVm makes the visible fragment reload so it shows the restored
                            // records instead of the old ones.
                            postMessage(mainActivity.getString(R.string.rest_comp), clearVm = true)
                        }
                    }
                    .setNegativeButton(R.string.cancel) { _, _ -> }
                    .show()
        }
    }

    /**
     * Returns at once once a helper exists, so the client build and the backup-name lookup happen
     * once per MyDrive instance.
     */
    private suspend fun initializeHelperAndFileId(account: GoogleSignInAccount) {
        if (driveHelper != null) return
        val credential = GoogleAccountCredential
                .usingOAuth2(mainActivity, setOf("https://www.googleapis.com/auth/drive.appdata"))
        credential.selectedAccount = account.account
        val googleDriveService =
                Drive.Builder(
                        AndroidHttp.newCompatibleTransport(),
                        JacksonFactory.getDefaultInstance(),
                        credential)
                        .setRootUrl(System.getProperty("dhealth.drive.root", Drive.DEFAULT_ROOT_URL))
                        .setApplicationName(mainActivity.getString(R.string.app_name))
                        .build()
        val driveHelper = DriveHelper(googleDriveService)
        this.driveHelper = driveHelper
        // Look up an existing backup file; the lookup result does not stop the caller
        suspendCoroutine<Boolean> { continuation ->
            driveHelper.listFiles().addOnSuccessListener {
                // The first file with the backup name wins and replaces any id from prefs; a
                // failed listing leaves fileId unchanged and still lets the caller continue.
                // When no such file is listed, the saved id is gone from Drive and is dropped.
                fileId = null
                for (googleDriveFile in it.files) {
                    if (googleDriveFile.name == "my_diabetic_health.json") {
                        fileId = googleDriveFile.id
                        break
                    }
                }
                // Resumes with true on both success and failure, so the Boolean is never checked
                // and callers go on to test driveHelper and fileId themselves.
                continuation.resume(true)
            }.addOnFailureListener { continuation.resume(true) }
        }
    }

    /**
     * Takes the intent returned from the sign-in activity started in start() and continues with
     * the action stored there. A failed sign-in shows the cloud_fail message through postMessage.
     */
    fun onSignInResult(data: Intent) {
        GoogleSignIn.getSignedInAccountFromIntent(data)
                .addOnSuccessListener {
                    // A null account is ignored, so neither action starts and no message is shown.
                    it ?: return@addOnSuccessListener
                    account = it
                    when (action) {
                        0 -> startBackup()
                        1 -> startRestore()
                    }
                }
                .addOnFailureListener {
                    postMessage(mainActivity.getString(R.string.cloud_fail))
                }
    }

    /**
     * Stores the action first because sign-in finishes later in onSignInResult, which reads it
     * back. Values other than 0 and 1 do nothing once an account exists.
     */
    fun start(action: Int) {
        this.action = action
        when (account) {
            // The result comes back to the activity with RequestCodes.signIn, which is expected to
            // pass the data to onSignInResult.
            null -> mainActivity.startActivityForResult(signInClient.signInIntent, RequestCodes.signIn)
            else -> when (action) {
                0 -> startBackup()
                1 -> startRestore()
            }
        }
    }
}
