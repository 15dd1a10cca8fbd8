/*
 * Defines the fixed set of events the view model posts to EntryFragment. These are toast or
 * snackbar messages, and list changes that the fragment hands to its EntryAdapter.
 */
package com.mellaren.dhealth.entry

import com.mellaren.dhealth.HealthRecord

sealed class EntryEvent {
    class ToastMessage (val message: String, val duration: Int) : EntryEvent()
    class SnackbarMessage (val message: String, val duration: Int) : EntryEvent()
    class ListReplaced (val newList: java.util.ArrayList<HealthRecord>, val clear: Boolean) : EntryEvent()
    class ListAppended (val list: java.util.ArrayList<HealthRecord>) : EntryEvent()
    class ListInserted (val list: java.util.ArrayList<HealthRecord>, val index: Int) : EntryEvent()
    class ItemRemoved (val position: Int) : EntryEvent()
}
