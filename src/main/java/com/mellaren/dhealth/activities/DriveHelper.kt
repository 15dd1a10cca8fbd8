/*
 * Stores and reads the app's data file in the hidden appDataFolder space of the user's Google
 * Drive through the Drive REST client. Each method wraps one or two blocking Drive requests in a
 * Callable and hands it to a single shared executor, returning a Play services Task. The calls
 * therefore run off the caller's thread, one at a time, in the order they were submitted. Results
 * or exceptions reach the caller through the Task's listeners. The caller keeps the file id
 * returned by uploadFile or found by listFiles, and passes it to downloadFile and updateFile.
 */
package com.mellaren.dhealth.activities

import android.util.Pair
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import com.google.api.client.http.ByteArrayContent
import com.google.api.client.http.FileContent
import com.google.api.services.drive.Drive
import com.google.api.services.drive.model.FileList
import com.google.api.services.drive.model.File as DriveFile
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.concurrent.Callable
import java.util.concurrent.Executor
import java.util.concurrent.Executors

class DriveHelper(private val drive: Drive) {

    /**
     * With one worker thread, an upload, list, download and update never overlap, even when
     * several are requested at once.
     */
    private val executor: Executor = Executors.newSingleThreadExecutor()

    fun uploadFile(localFile: File): Task<String?> {
        return Tasks.call(executor, Callable {
            // The name is fixed, and create never looks for an existing file, so each call adds
            // another file rather than replacing one.
            val metadata = DriveFile()
                    .setParents(listOf("appDataFolder"))
                    .setMimeType("text/plain")
                    .setName("my_diabetic_health.json")

            val fileContent = FileContent("application/json", localFile)
            // An IOException from create fails the task, as every other exception does.
            val file = try {
                drive.files().create(metadata, fileContent).execute()
            } catch (e: IOException) {
                e.printStackTrace()
                throw e
            }

            // The task's result is the new file's id, or null if create returned no file.
            file?.id
        })
    }

    fun listFiles(): Task<FileList> {
        return Tasks.call(executor, Callable<FileList> {
            // Only the first page of results is returned, because no page token is followed.
            drive.files().list().setSpaces("appDataFolder").execute()
        } )
    }

    fun downloadFile(fileId: String): Task<Pair<String, String>> {
        return Tasks.call(executor, Callable<Pair<String, String>> {
            // Two requests are made: the first gets the metadata for the name, and the second
            // streams the content.
            val file = drive.files().get(fileId).execute()
            val name = file.name
            drive.files().get(fileId).executeMediaAsInputStream().use { its ->
                BufferedReader(InputStreamReader(its)).use { reader ->
                    val stringBuilder = StringBuilder()
                    var line: String?
                    while (reader.readLine().also { line = it } != null) {
                        stringBuilder.append(line)
                    }
                    return@Callable Pair.create(name, stringBuilder.toString())
                }
            }
        })
    }

    fun updateFile(fileId: String, name: String, content: String): Task<Void?> {
        return Tasks.call(executor, Callable<Void?> {
            // Only the name is sent as metadata, and the stored content is replaced as a whole by
            // the given string.
            val file = DriveFile().setName(name)
            val contentStream = ByteArrayContent.fromString("text/plain", content)
            drive.files().update(fileId, file, contentStream).execute()
            // A Void task can only complete with null, so success is all that the caller receives.
            null
        })
    }
}
