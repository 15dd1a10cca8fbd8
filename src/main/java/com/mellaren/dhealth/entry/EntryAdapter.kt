/*
 * Shows health records in a RecyclerView as rows with a date, a metric label, a value coloured by
 * per-type warning thresholds, and optional notes. The adapter keeps its own copy of the records.
 * submitList replaces that copy wholesale and can scroll to the top, while replaceAt, addEntry and
 * removeAt patch one row from the caller's list and notify only that position. Tapping a row asks
 * the owning EntryFragment to open its edit dialog for that record.
 */
package com.mellaren.dhealth.entry

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.mellaren.dhealth.HealthMetrics
import com.mellaren.dhealth.HealthRecord
import com.mellaren.dhealth.R
import com.mellaren.dhealth.databinding.EntryRowBinding
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class EntryAdapter(
    private val fragment: EntryFragment,
    private val recyclerView: RecyclerView
) : RecyclerView.Adapter<EntryAdapter.EntryHolder>() {
    /**
     * requireContext is called at construction, so the adapter must be created while the fragment
     * is attached.
     */
    private val context = fragment.requireContext()
    /**
     * The adapter's private copy; callers' lists are only read from, so every change must go
     * through the methods below to keep it in step with the notifications.
     */
    private val entries =
        ArrayList<HealthRecord>()

    class EntryRowHolder(
        private val binding: EntryRowBinding,
        private val context: Context,
        val fragment: EntryFragment
    ) : EntryHolder(binding.root) {
        // Fills every view on each call, because holders are recycled and would otherwise show a
        // previous record's text.
        override fun bind(item: HealthRecord) {
            val cal = Calendar.getInstance()
            cal.setTimeInMillis(item.millis)
            val date = dateFormat.format(cal.getTime())
            binding.typeDate.text = date
            binding.typeParam.text = HealthMetrics.getMetricLabel(
                context, item.type
            )

            // color values for warning
            val value: String
            // Each metric type has its own thresholds. -38559 marks the highest tier, -19641 the
            // middle one, and -1 is used below them. For example, type 0 with 6.0 fails the 6.5
            // test but passes 5.7, so it gets -19641.
            when (item.type) {
                0 -> {
                    if (item.floatValue >= 6.5f) {
                        binding.typeValue.setTextColor(-38559)
                    } else if (item.floatValue >= 5.7f) {
                        binding.typeValue.setTextColor(-19641)
                    } else {
                        binding.typeValue.setTextColor(-1)
                    }
                    value = item.floatValue.toString()
                }

                1 -> {
                    if (item.intValue >= 130) {
                        binding.typeValue.setTextColor(-38559)
                    } else {
                        binding.typeValue.setTextColor(-1)
                    }
                    value = item.intValue.toString()
                }

                2 -> {
                    if (item.intValue <= 40) {
                        binding.typeValue.setTextColor(-38559)
                    } else {
                        binding.typeValue.setTextColor(-1)
                    }
                    value = item.intValue.toString()
                }

                3 -> {
                    if (item.intValue >= 180) {
                        binding.typeValue.setTextColor(-38559)
                    } else {
                        binding.typeValue.setTextColor(-1)
                    }
                    value = item.intValue.toString()
                }

                4 -> {
                    if (item.intValue >= 200) {
                        binding.typeValue.setTextColor(-38559)
                    } else {
                        binding.typeValue.setTextColor(-1)
                    }
                    value = item.intValue.toString()
                }

                5 -> {
                    if (item.intValue >= 30) {
                        binding.typeValue.setTextColor(-38559)
                    } else {
                        binding.typeValue.setTextColor(-1)
                    }
                    value = item.intValue.toString()
                }

                6 -> {
                    // Either number over its limit triggers the colour. For example, 118 and 85
                    // gives -19641 and shows as "118:85".
                    if (item.intValue > 120 || item.intValue2 > 80) {
                        binding.typeValue.setTextColor(-19641)
                    } else {
                        binding.typeValue.setTextColor(-1)
                    }
                    value = item.intValue.toString() + ":" + item.intValue2
                }

                7 -> {
                    // Free-text type: shown as stored, never coloured.
                    binding.typeValue.setTextColor(-1)
                    value = item.stringValue
                }

                8 -> {
                    if (item.intValue >= 126) {
                        binding.typeValue.setTextColor(-38559)
                    } else if (item.intValue >= 100) {
                        binding.typeValue.setTextColor(-19641)
                    } else {
                        binding.typeValue.setTextColor(-1)
                    }
                    value = item.intValue.toString()
                }

                9 -> {
                    if (item.intValue >= 200) {
                        binding.typeValue.setTextColor(-38559)
                    } else if (item.intValue >= 140) {
                        binding.typeValue.setTextColor(-19641)
                    } else {
                        binding.typeValue.setTextColor(-1)
                    }
                    value = item.intValue.toString()
                }

                else -> value = ""
            }
            binding.typeValue.text = value
            val notes = item.notes
            binding.typeNotes.text = notes
            // Empty notes are removed from the layout, not just hidden, so the row shrinks.
            binding.typeNotes.visibility = if (notes.isEmpty()) View.GONE else View.VISIBLE
            // Set on every bind so a recycled row opens the record it shows now.
            binding.root.setOnClickListener { v: View? -> fragment.showEditDialog(item) }
        }
    }

    abstract class EntryHolder(view: View) : RecyclerView.ViewHolder(
        view
    ) {
        abstract fun bind(item: HealthRecord)
    }

    /**
     * Reads the same index from the caller's list, so that list must line up with the adapter's
     * copy position for position.
     */
    fun replaceAt(list: ArrayList<HealthRecord>, index: Int) {
        entries.set(index, list.get(index))
        notifyItemChanged(index)
    }

    /**
     * Only one row layout exists, so its resource id serves as the single view type.
     */
    override fun getItemViewType(position: Int): Int {
        return R.layout.entry_frag_row
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EntryHolder {
        val binding = EntryRowBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The holder gets the fragment's context for label lookup; the parent's context is used
        // only to inflate.
        return EntryRowHolder(binding, context, fragment)
    }

    override fun onBindViewHolder(holder: EntryHolder, position: Int) {
        // Looks up the item by the holder's adapter position instead of the position argument.
        val item = entries[holder.getAdapterPosition()]
        holder.bind(item)
    }

    fun submitList(newList: ArrayList<HealthRecord>, scroll: Boolean) {
        entries.clear()
        entries.addAll(newList)
        // Every row is rebound, since the whole list may differ.
        notifyDataSetChanged()
        // scroll to top when entire list changes
        if (scroll && !entries.isEmpty()) {
            val lm: RecyclerView.LayoutManager? = recyclerView.getLayoutManager()
            if (lm != null) lm.scrollToPosition(0)
        }
    }

    override fun getItemCount(): Int {
        return entries.size
    }

    fun addEntry(list: ArrayList<HealthRecord>) {
        // Only the last element is copied, so the caller must have appended the new record; an
        // empty list makes last() throw.
        entries.add(list.last())
        notifyItemInserted(entries.lastIndex)
    }

    fun removeAt(index: Int) {
        // index must be valid in the adapter's copy, or removeAt throws before any notification.
        entries.removeAt(index)
        notifyItemRemoved(index)
    }

    companion object {
        /**
         * One shared formatter with a fixed US locale, so every row shows the same year/month/day
         * pattern whatever the device language.
         */
        val dateFormat: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd", Locale.US)
    }
}
