/*
 * Keeps an in-memory list of health records in step with the database by running each query on the
 * IO dispatcher, then updating the list and posting an EntryEvent on the main thread. Loads fill
 * the list from getAll and keep only rows whose type matches filterId unless it is -1. Inserts
 * append an item, updates replace one and deletes remove one, each once its write finishes. Every
 * event carries the same entries list object, so observers also see later changes to it. All work
 * runs in one scope tied to a Job, and cancel stops that Job's running coroutines without closing
 * the scope.
 */
package com.mellaren.dhealth.entry

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.mellaren.dhealth.HealthRecord
import com.mellaren.dhealth.MDHDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EntryViewModel(application: Application) : AndroidViewModel(application), EntryActions {

    private val context = application.applicationContext
    private val _stateLiveData = MutableLiveData<EntryEvent>()
    private val job = Job()
    /**
     * The Main dispatcher lets each coroutine change entries and set LiveData values directly once
     * its IO block returns.
     */
    private val scope = CoroutineScope(Dispatchers.Main + job)
    override val entries = arrayListOf<HealthRecord>()
    /**
     * -1 shows every record; any other value keeps only records whose type equals it, and it takes
     * effect on the next load.
     */
    override var filterId = -1

    override val stateLiveData: LiveData<EntryEvent> get() = _stateLiveData

    override fun refreshIfEmpty() {
        if (entries.isNotEmpty()) return
        refreshData()
    }

    override fun reload() {
        refreshData()
    }

    override fun refreshData() {
        entries.clear()
        // Posting the emptied list at once clears the screen before the query ends; this
        // assignment runs on the calling thread, so callers must be on the main thread.
        _stateLiveData.value = EntryEvent.ListReplaced(entries, clear = false)
        scope.launch {
            // Emptied again once the rows are read, so an overlapping load does not add them twice.
            withContext(Dispatchers.IO) {
                MDHDatabase.getInstance(context).healthDao().getAll()
            }.also { entries.clear() }.forEach {
                when (filterId) {
                    -1 -> entries.add(it)
                    else -> if (it.type == filterId) entries.add(it)
                }
            }
            _stateLiveData.value = EntryEvent.ListReplaced(entries, clear = false)
        }
    }

    override fun clear() {
        scope.launch {
            withContext(Dispatchers.IO) {
                MDHDatabase.getInstance(context).healthDao().clearAll()
            }
            // The list is emptied only after the table is cleared, and the event carries clear =
            // true, unlike a reload.
            entries.clear()
            _stateLiveData.value = EntryEvent.ListReplaced(entries, clear = true)
        }
    }

    override fun deleteRecord(record: HealthRecord) {
        // Records not in the list are ignored, so no database write is made for them.
        when (entries.indexOfFirst { it.uid == record.uid }) {
            -1 -> return
            else -> scope.launch {
                withContext(Dispatchers.IO) {
                    MDHDatabase.getInstance(context).healthDao().delete(record)
                }
                // Found again after the write, as other changes may have moved or removed it.
                val index = entries.indexOfFirst { it.uid == record.uid }
                if (index == -1) return@launch
                entries.removeAt(index)
                _stateLiveData.value = EntryEvent.ItemRemoved(index)
            }
        }
    }

    override fun update(record: HealthRecord) {
        when (entries.indexOfFirst { it.uid == record.uid }) {
            -1 -> return
            else -> scope.launch {
                withContext(Dispatchers.IO) {
                    // Passes every field, uid included, so the stored row is written under the
                    // record's existing uid.
                    MDHDatabase.getInstance(context).healthDao().insertValues(
                        record.uid,
                        record.type,
                        record.millis,
                        record.floatValue,
                        record.intValue,
                        record.intValue2,
                        record.stringValue,
                        record.notes
                    )
                }
                val index = entries.indexOfFirst { it.uid == record.uid }
                if (index == -1) return@launch
                entries[index] = record
                // The item is replaced in place, at the index found after the write.
                _stateLiveData.value = EntryEvent.ListInserted(entries, index)
            }
        }
    }

    override fun insert(record: HealthRecord) {
        scope.launch {
            val newRecord = withContext(Dispatchers.IO) {
                // The row is read back using the value insert returns, so the appended item is the
                // stored row rather than the argument.
                MDHDatabase.getInstance(context).healthDao().run { getByMillis(insert(record))!! }
            }
            // Appended at the end without checking filterId, so it shows even when its type
            // differs from the filter.
            entries.add(newRecord)
            _stateLiveData.value = EntryEvent.ListAppended(entries)
        }
    }

    /**
     * Cancels the pending work only; the scope still takes new coroutines.
     */
    override fun cancel() = job.cancelChildren()
}
