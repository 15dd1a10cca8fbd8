/*
 * Declares how a screen loads, filters, changes and clears its health records, plus the event
 * stream and list that show the results.
 */
package com.mellaren.dhealth.entry

import androidx.lifecycle.LiveData
import com.mellaren.dhealth.HealthRecord

interface EntryActions {

    val stateLiveData: LiveData<EntryEvent>

    val entries: ArrayList<HealthRecord>

    var filterId: Int

    fun refreshIfEmpty()

    fun refreshData()

    fun reload()

    fun cancel()

    fun clear()

    fun deleteRecord(record: HealthRecord)

    fun insert(record: HealthRecord)

    fun update(record: HealthRecord)
}
