/*
 * Shows health records in a RecyclerView with an add button, a filter popup and a delete-all
 * option. It sends user actions to an EntryActions view model and applies the EntryEvent values
 * that model posts through stateLiveData. onCreate obtains the view model and starts observing it,
 * and onActivityCreated builds the adapter. onStart registers an observer that toggles the empty
 * label, then asks for a refresh if the list is empty. onStop cancels view model work and
 * unregisters that observer. So the adapter must exist before onStart, and binding is read only
 * while a view exists.
 */
package com.mellaren.dhealth.entry

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.mellaren.dhealth.ConstraintLayoutBehaviour
import com.mellaren.dhealth.HealthMetrics
import com.mellaren.dhealth.HealthRecord
import com.mellaren.dhealth.OffsetListener
import com.mellaren.dhealth.R
import com.mellaren.dhealth.databinding.EntryBinding
import com.mellaren.dhealth.myActivity
import com.google.android.material.snackbar.Snackbar

class EntryFragment : Fragment(),
                      OffsetListener,
                      View.OnClickListener,
                      EntryDialog.EntryListener,
                      PopupMenu.OnMenuItemClickListener {

    /**
     * Holds a value only between onCreateView and onDestroyView; binding throws through !! outside
     * that window.
     */
    private var _binding: EntryBinding? = null
    private val binding get() = _binding!!
    private lateinit var adapter: EntryAdapter
    lateinit var entryVMI: EntryActions

    /**
     * After any change, insert or removal, shows tvEmpty only when entryVMI.entries is empty. It
     * reads binding, which holds a view while the observer is registered, because registration
     * spans onStart to onStop.
     */
    private val adapterObserver = object : RecyclerView.AdapterDataObserver() {

        override fun onChanged() = with(binding.tvEmpty) {
            visibility = if (entryVMI.entries.isEmpty()) View.VISIBLE else View.GONE
        }

        override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
            with(binding.tvEmpty) {
                visibility = if (entryVMI.entries.isEmpty()) View.VISIBLE else View.GONE
            }
        }

        override fun onItemRangeRemoved(positionStart: Int, itemCount: Int) {
            with(binding.tvEmpty) {
                visibility = if (entryVMI.entries.isEmpty()) View.VISIBLE else View.GONE
            }
        }
    }

    /**
     * Turns each posted EntryEvent into a toast, a snackbar or an adapter call; a null value
     * instead calls HealthMetrics.clear().
     */
    private val viewModelObserver = Observer<EntryEvent?> {

        when (it) {
            is EntryEvent.ToastMessage -> {
                // Skips the toast when the fragment has no activity.
                val act = this@EntryFragment.activity ?: return@Observer
                Toast.makeText(act, it.message, it.duration).show()
            }

            is EntryEvent.SnackbarMessage -> {
                showSnackbar(it.message, it.duration)
            }

            is EntryEvent.ListReplaced -> {
                adapter.submitList(it.newList, it.clear)
            }

            is EntryEvent.ListAppended -> {
                adapter.addEntry(it.list)
            }

            is EntryEvent.ListInserted -> {
                adapter.replaceAt(it.list, it.index)
            }

            is EntryEvent.ItemRemoved -> {
                adapter.removeAt(it.position)
            }

            null -> { HealthMetrics.clear() }
        }
    }

    /**
     * onActivityCreated runs before onStart, so adapter is already initialized when the observer
     * is registered here.
     */
    override fun onStart() {
        super.onStart()
        adapter.registerAdapterDataObserver(adapterObserver)
        entryVMI.refreshIfEmpty()
    }

    /**
     * These four are the EntryDialog.EntryListener callbacks, and each only forwards to the
     * matching view model call.
     */
    override fun onDone() {
        entryVMI.reload()
    }

    override fun onAdd(mdht: HealthRecord) {
        entryVMI.insert(mdht)
    }

    override fun onUpdate(mdht: HealthRecord) {
        entryVMI.update(mdht)
    }

    /**
     * Cancels view model work, then detaches adapterObserver so it stops reading binding once the
     * view may be destroyed.
     */
    override fun onStop() {
        super.onStop()
        entryVMI.cancel()
        adapter.unregisterAdapterDataObserver(adapterObserver)
    }

    override fun onDelete(mdht: HealthRecord) {
        entryVMI.deleteRecord(mdht)
    }

    override fun onClick(v: View?) {

        when (v?.id) {
            // Opens EntryDialog for a new record: an empty HealthRecord under key mdht with mode
            // 0, whereas showEditDialog passes an existing record with mode 1.
            R.id.fab_plus -> {
                val mdhtFragment = EntryDialog()
                val bundle = Bundle().apply {
                    putParcelable("mdht", HealthRecord())
                    putInt("mode", 0)
                }
                mdhtFragment.arguments = bundle
                this@EntryFragment.myActivity()?.apply {
                    assistant.showFragment(mdhtFragment, "entry_dlg")
                }
            }
        }
    }

    override fun onMenuItemClick(item: MenuItem): Boolean {
        // Without a context the click is reported as consumed and nothing changes.
        context ?: return true
        when (item.itemId) {
            // Each item maps to a filterId from 0 to 9, or -1 for all, and checkFilterItem uses
            // the same mapping in reverse, so both must change together. For example, menu_tg sets
            // 3, and the next popup checks menu_tg.
            R.id.menu_hba -> entryVMI.filterId = 0
            R.id.menu_ldl -> entryVMI.filterId = 1
            R.id.menu_hdl -> entryVMI.filterId = 2
            R.id.menu_tg -> entryVMI.filterId = 3
            R.id.menu_tc -> entryVMI.filterId = 4
            R.id.menu_umicro -> entryVMI.filterId = 5
            R.id.menu_bp -> entryVMI.filterId = 6
            R.id.menu_le -> entryVMI.filterId = 7
            R.id.menu_fasting -> entryVMI.filterId = 8
            R.id.menu_pp -> entryVMI.filterId = 9
            R.id.menu_all -> entryVMI.filterId = -1
            else -> return super.onOptionsItemSelected(item)
        }
        // Reached only for a known item, after filterId is set, so refreshData runs with the new
        // filter already in place.
        entryVMI.refreshData()

        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            R.id.menu_filter -> {
                myActivity()?.let {
                    // Anchors the popup to the activity's menu_filter view; if that view is not
                    // found, the click is consumed without showing anything.
                    val view: View = it.findViewById(R.id.menu_filter) ?: return true
                    showFilterPopup(view)
                }
            }

            R.id.menu_home -> {
                myActivity()?.handleMenuAction(R.id.mdh_frag)
            }

            // Without an activity the click is consumed and no dialog appears.
            R.id.menu_delete_all -> with(activity ?: return true) {
                AlertDialog.Builder(this).apply {
                    setMessage("Remove all records?\n\nNote: This action cannot be undone")
                    setTitle(R.string.delete_all)
                    // Only the positive button clears the records, after the message warns that
                    // this cannot be undone.
                    setPositiveButton(getString(R.string.delete_all)) { _, _ ->
                        entryVMI.clear()
                    }
                    // The listener does nothing, so the button only closes the dialog.
                    setNegativeButton(getString(R.string.cancel), CancelClickListener)
                    show()
                }
            }

            else -> return super.onOptionsItemSelected(item)
        }
        // Every handled item reports the event as consumed, including delete-all, which only shows
        // a dialog here.
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Called only because onCreate sets setHasOptionsMenu(true).
        inflater.inflate(R.menu.entry_menu, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOffsetChanged(offset: Float) {
        // Applies the offset as the add button's vertical translation, but only while the fragment
        // is added.
        if (isAdded) binding.fabPlus.translationY = offset
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // The view model is scoped to this fragment, so the same instance is returned across
        // configuration changes.
        entryVMI = ViewModelProvider(this).get(EntryViewModel::class.java)
        // Uses the fragment as lifecycle owner, so events are delivered only while it is at least
        // started.
        entryVMI.stateLiveData.observe(this, viewModelObserver)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        _binding = EntryBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        myActivity()?.apply {
            binding.recyclerView.run {
                layoutManager = LinearLayoutManager(this@apply).also {
                    it.orientation = RecyclerView.VERTICAL
                }
                val mAdapter = EntryAdapter(this@EntryFragment, binding.recyclerView)
                // Inside run, the previous assignment sets the RecyclerView's adapter, and this
                // one stores the same instance in the field that onStart, onStop and
                // viewModelObserver use.
                adapter = mAdapter
                this@EntryFragment.adapter = mAdapter
            }

            // The behaviour receives this fragment, which implements OffsetListener, and is
            // attached through the root's layout params; the cast requires the root's parent to be
            // a CoordinatorLayout.
            val behavior = ConstraintLayoutBehaviour(this@EntryFragment)
            (binding.root.layoutParams as CoordinatorLayout.LayoutParams).apply {
                setBehavior(behavior)
            }
            binding.fabPlus.setOnClickListener(this@EntryFragment)
            supportActionBar?.setTitle(R.string.add_data)
        }
    }

    // Marks the popup entry that matches the current filter
    private fun checkFilterItem(menu: Menu) {
        // Leaves the menu unchanged for any filterId outside -1 to 9.
        when (entryVMI.filterId) {
            0 -> menu.findItem(R.id.menu_hba).isChecked = true
            1 -> menu.findItem(R.id.menu_ldl).isChecked = true
            2 -> menu.findItem(R.id.menu_hdl).isChecked = true
            3 -> menu.findItem(R.id.menu_tg).isChecked = true
            4 -> menu.findItem(R.id.menu_tc).isChecked = true
            5 -> menu.findItem(R.id.menu_umicro).isChecked = true
            6 -> menu.findItem(R.id.menu_bp).isChecked = true
            7 -> menu.findItem(R.id.menu_le).isChecked = true
            8 -> menu.findItem(R.id.menu_fasting).isChecked = true
            9 -> menu.findItem(R.id.menu_pp).isChecked = true
            -1 -> menu.findItem(R.id.menu_all).isChecked = true
            else -> Unit
        }
    }

    /**
     * Each call inflates a fresh popup, marks the active filter and routes clicks to
     * onMenuItemClick.
     */
    private fun showFilterPopup(v: View) {
        activity?.apply {
            PopupMenu(this, v).run {
                setOnMenuItemClickListener(this@EntryFragment)
                inflate(R.menu.entry_popup_menu)

                menu.also {
                    checkFilterItem(it)
                }
                show()
            }
        }
    }

    /**
     * Opens EntryDialog in edit mode, passing the given record under mdht with mode 1.
     */
    fun showEditDialog(item: HealthRecord) {
        EntryDialog().apply dialog@{
            arguments = Bundle().apply {
                putParcelable("mdht", item)
                putInt("mode", 1)
            }
            this@EntryFragment.myActivity()?.apply {
                assistant.showFragment(this@dialog, "entry_dlg")
            }
        }
    }

    fun showSnackbar(message: String, duration: Int) {
        myActivity()?.run {
            with(Snackbar.make(root, message, duration)) {
                // Only an indefinite snackbar gets an OK action, since it would otherwise stay on
                // screen; tapping the action dismisses it, and the listener itself does nothing.
                if (duration == Snackbar.LENGTH_INDEFINITE) setAction("OK", DismissClickListener)
                show()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the binding so the destroyed view hierarchy is no longer reachable from the
        // fragment, which can outlive its view.
        _binding = null
    }

    /**
     * Shared no-op listener that exists only so the snackbar can show its OK action.
     */
    private object DismissClickListener : View.OnClickListener {
        override fun onClick(p0: View?) = Unit
    }

    /**
     * Shared no-op listener for the cancel button; the dialog closes on its own when the button is
     * pressed.
     */
    private object CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(p0: DialogInterface?, p1: Int) = Unit
    }
}
