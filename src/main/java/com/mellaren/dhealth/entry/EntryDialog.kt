/*
 * Runs a dialog that adds or edits one health reading, chosen by a type code from a spinner, with
 * a date and notes. onCreateDialog reads the mode and the record from the fragment arguments and
 * builds an AlertDialog whose buttons depend on the mode. setupDialog then fills the fields when
 * the dialog is shown. The type code from readSelectedType drives the hint, whether the second
 * field is shown, the validation in ValueWatcher, and which record fields onClick writes. Results
 * go to the listener found under the tag "entrytag", and the shared record and calendar are
 * changed in place.
 */
package com.mellaren.dhealth.entry

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.DatePicker
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import com.mellaren.dhealth.HealthMetrics
import com.mellaren.dhealth.HealthRecord
import com.mellaren.dhealth.R
import com.mellaren.dhealth.activities.MainActivity
import com.mellaren.dhealth.databinding.EntryDlgBinding
import java.util.Calendar

// Type codes follow the spinner labels:
// 0 hba1c, 1 ldl, 2 hdl, 3 tg, 4 tc, 5 umicro, 6 bp, 7 le, 8 fasting, 9 pp
class EntryDialog : DialogFragment(), DialogInterface.OnClickListener, View.OnClickListener {

    // 0 = add, 1 = edit
    private var mode = 0
    /**
     * Record from the "mdht" argument. The positive button writes into this same object and hands
     * it to the listener, so repeated adds in add mode pass the same instance each time.
     */
    private lateinit var item: HealthRecord
    private lateinit var activityContext: MainActivity
    /**
     * Null when no fragment tagged "entrytag" is an EntryFragment, in which case every callback is
     * skipped through the safe calls.
     */
    private var listener: EntryListener? = null
    private var _binding: EntryDlgBinding? = null
    /**
     * Valid only from onCreateDialog until onDestroyView. Reading it outside that window throws.
     */
    private val binding get() = _binding!!
    private lateinit var myValueWatcher: ValueWatcher
    private lateinit var myValueWatcher2: ValueWatcher
    /**
     * The three buttons are assigned in the on-show listener, so onClick and ValueWatcher rely on
     * the dialog having been shown first.
     */
    private lateinit var positiveButton: Button
    private lateinit var negativeButton: Button
    private lateinit var neutralButton: Button
    private lateinit var alertDialog: AlertDialog
    /**
     * Starts at the current time. Edit mode moves it to the record's millis. The date picker
     * changes only year, month and day, so the time of day is kept.
     */
    private val cal: Calendar = Calendar.getInstance()

    /**
     * Fills the dialog once it is shown, because AlertDialog only creates its buttons at that
     * point. It sets the spinner, date picker, value fields and notes from the record, and adds
     * the button listeners and text watchers.
     */
    private fun setupDialog(d: AlertDialog) {

        d.setOnShowListener { dialogInterface: DialogInterface ->
            val alert: AlertDialog = dialogInterface as AlertDialog
            // Replacing the builder's click handling with this View listener stops the dialog from
            // closing by itself, so Add can be pressed again and again.
            positiveButton = alert.getButton(AlertDialog.BUTTON_POSITIVE)
            negativeButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE)
            neutralButton = alert.getButton(AlertDialog.BUTTON_NEUTRAL)
            positiveButton.setOnClickListener(this)
            negativeButton.setOnClickListener(this)
            neutralButton.setOnClickListener(this)
            activity?.let { it ->
                val adapter = ArrayAdapter.createFromResource(it, R.array.array_types, android.R.layout.simple_spinner_item)
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                binding?.spinner?.adapter = adapter
                context?.apply {
                    // Finds the spinner position by matching the record type's label from
                    // HealthMetrics against the entries of the same string array the adapter
                    // shows.
                    val selectedIndex = this.resources.getStringArray(R.array.array_types).toList().indexOf(HealthMetrics.getMetricLabel(this, item.type))
                    binding?.spinner?.setSelection(selectedIndex)
                    // Everything below uses the code read back from the spinner label, not
                    // item.type directly.
                    val k = readSelectedType()
                    updateHint(k)
                    // In edit mode the type is locked. Only add mode reacts to a type change, by
                    // clearing the fields.
                    if(mode == 0) {
                        binding?.spinner?.isEnabled = true
                        binding?.spinner?.onItemSelectedListener = spinnerListener
                    } else binding?.spinner?.isEnabled = false
                    binding?.datePick?.apply {
                        init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), dateListener)
                    }
                    val valueEditText = binding?.typeValue
                    val valueEditText2 = binding?.typeValue2
                    valueEditText?.let { editText ->
                        myValueWatcher = ValueWatcher(editText)
                    }
                    valueEditText2?.let { edittext ->
                        myValueWatcher2 = ValueWatcher(edittext)
                    }
                    // The watchers are attached before the prefill below, so setting a stored
                    // value runs validation at once. For example, type 0 with floatValue 6.5 sets
                    // "6.5", which is within 1..20, so the positive button is enabled.
                    binding?.typeValue?.addTextChangedListener(myValueWatcher)
                    binding?.typeValue2?.addTextChangedListener(myValueWatcher2)
                    when (k) {
                        // Values of zero or less count as unset and leave the field empty.
                        0 -> if (item.floatValue > 0) valueEditText?.setText(item.floatValue.toString())
                        8, 9, 1, 2, 3, 4, 5 -> if (item.intValue > 0) valueEditText?.setText(item.intValue.toString())
                        // Blood pressure fills both fields only when both stored numbers are
                        // positive.
                        6 -> if (item.intValue > 0 && item.intValue2 > 0) {
                            valueEditText?.setText(item.intValue.toString())
                            valueEditText2?.setText(item.intValue2.toString())
                        }
                        7 -> if (item.stringValue.isNotEmpty()) valueEditText?.setText(item.stringValue)
                    }
                    binding?.typeValue2?.visibility = if(k == 6) View.VISIBLE else View.GONE
                    binding?.typeNotes?.setText(item.notes)
                }
            }
        }
    }

    /**
     * Sets the main field's hint for a type code. Any code outside 0..9 gives an empty hint.
     */
    private fun updateHint(i: Int) {
        binding?.typeValue?.apply {
            hint = when(i) {
                0   -> getString(R.string.hint_hba)
                1     -> getString(R.string.hint_ldl)
                2     -> getString(R.string.hint_hdl)
                3      -> getString(R.string.hint_tg)
                4      -> getString(R.string.hint_tc)
                5    -> getString(R.string.hint_umic)
                6      -> getString(R.string.hint_bps)
                7    -> getString(R.string.string_hint)
                8 -> getString(R.string.hint_fasting)
                9 -> getString(R.string.hint_pp)
                else -> ""
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        activityContext = requireActivity() as MainActivity
        // Finds the listener by fragment tag. The safe cast yields null if that fragment is absent
        // or has another type.
        listener =  activityContext.supportFragmentManager.findFragmentByTag("entrytag") as? EntryFragment
        val builder = AlertDialog.Builder(activityContext)
        _binding = EntryDlgBinding.inflate(LayoutInflater.from(activityContext))
        builder.setView(binding.root)
        // The arguments bundle must exist and hold "mdht", or these !! calls throw while the
        // dialog is being created.
        mode = arguments?.getInt("mode")!!
        item = arguments?.getParcelable<HealthRecord>("mdht")!!
        when(mode) {
            0 ->{
                builder.setTitle(getString(R.string.data_entry))
                builder.setPositiveButton(R.string.add, this)
                builder.setNegativeButton(R.string.cancel, this)
                builder.setNeutralButton(R.string.done, this)
            }
            1 -> {
                builder.setTitle(getString(R.string.update))
                builder.setPositiveButton(R.string.update, this)
                builder.setNeutralButton(R.string.delete, this)
                builder.setNegativeButton(R.string.cancel, this)
                // Only edit mode starts the date from the record. Add mode keeps today.
                cal.timeInMillis = item.millis
            }
        }
        alertDialog = builder.create()
        // Registers the on-show listener before the dialog is returned and shown, so it is in
        // place for the first show.
        setupDialog(alertDialog)
        return alertDialog
    }

    private val spinnerListener = object : AdapterView.OnItemSelectedListener{
        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            val k = readSelectedType()
            // Clearing the fields fires the watchers. Empty text fails to parse, so the positive
            // button is disabled until a new value is typed.
            binding?.typeValue?.setText("")
            binding?.typeValue2?.setText("")
            updateHint(k)
            binding?.typeValue2?.visibility = if(k == 6) View.VISIBLE else View.GONE
            // The diastolic hint is set on every change, even when the second field is hidden.
            binding?.typeValue2?.hint = getString(R.string.hint_bpd)
            binding?.typeNotes?.setText("")
        }
        override fun onNothingSelected(parent: AdapterView<*>?) {}
    }

    private val dateListener = object : DatePicker.OnDateChangedListener{
        override fun onDateChanged(view: DatePicker?, year: Int, monthOfYear: Int, dayOfMonth: Int) {
            // Changes only the date parts of the shared calendar. The positive button reads it as
            // millis.
            cal.set(year, monthOfYear, dayOfMonth)
        }
    }

    /**
     * Left empty because the builder needs a listener. Button presses are handled by the View
     * overload below.
     */
    override fun onClick(dialogInterface: DialogInterface, i: Int) {}

    /**
     * Dispatches on which dialog button was pressed, comparing view ids.
     */
    override fun onClick(view: View?) {
        when(view?.id) {
            positiveButton.id -> {
                item.type = readSelectedType()
                item.millis = cal.timeInMillis
                // Only the fields for the current type get parsed values, and all others reset.
                // For example, type 6 with "120" and "80" gives intValue 120, intValue2 80,
                // floatValue 0 and stringValue "". Parsing throws on text that is not a number.
                item.floatValue = if (item.type == 0) binding.typeValue.text.toString().toFloat() else 0f
                item.intValue = when(item.type) {
                    8, 9, 1, 2, 3, 4, 5, 6 -> binding.typeValue.text.toString().toInt()
                    else -> 0
                }
                item.intValue2 = if (item.type == 6) binding.typeValue2.text.toString().toInt() else 0
                item.stringValue = if (item.type == 7) binding.typeValue.text.toString() else ""
                item.notes = binding.typeNotes.text.toString()
                when(mode) {
                    // Add mode keeps the dialog open and clears the inputs for the next reading,
                    // while the type and date stay as they are.
                    0 -> {
                        listener?.onAdd(item)
                        binding.typeValue.setText("")
                        binding.typeValue2.setText("")
                        binding.typeNotes.setText("")
                        Toast.makeText(activityContext, getString(R.string.rec_added), Toast.LENGTH_SHORT).apply {
                            setGravity(Gravity.CENTER, 0, 0)
                            show()
                        }
                    }
                    1 -> {
                        listener?.onUpdate(item)
                        dismiss()
                    }
                }
            }
            // The neutral button means Done in add mode and Delete in edit mode. Both close the
            // dialog after calling the listener.
            neutralButton.id -> when(mode) {
                0 -> {
                    listener?.onDone()
                    dismiss()
                }
                1    ->     {
                    listener?.onDelete(item)
                    dismiss()
                }
            }
            negativeButton.id -> dismiss()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releases the binding so the view hierarchy is not held after the view is destroyed.
        _binding = null
    }

    /**
     * Validates the text of one value field and turns the positive button on or off. The field's
     * view is kept so blood pressure can tell which of its two fields changed.
     */
    private inner class ValueWatcher(private val view: View): TextWatcher {

        override fun afterTextChanged(editable: Editable?) {
            editable?.apply {
                val string = this.toString()
                val k = readSelectedType()
                // Any NumberFormatException disables the button. For example, "25" for type 0
                // fails the 1..20 range, and "abc" throws, so both disable it.
                positiveButton.isEnabled = try {
                    when(k) {
                        0 -> {
                            val d = string.toFloat()
                            d in 1F..20F
                        }
                        8, 9, 1, 2, 3, 4, 5 -> {
                            val i = string.toInt()
                            i in 1..1000
                        }
                        // Blood pressure needs both numbers within 1..1000. The other field's
                        // current text is parsed too, so an empty partner field keeps the button
                        // disabled.
                        6 -> when(view.id) {
                            R.id.type_value -> {
                                val i = string.toInt()
                                val i2 = binding.typeValue2.text.toString().toInt()
                                i in 1..1000 && i2 in 1..1000
                            }
                            R.id.type_value2 -> {
                                val i = string.toInt()
                                val i2 = binding.typeValue.text.toString().toInt()
                                i in 1..1000 && i2 in 1..1000
                            }
                            else -> false
                        }
                        // Type 7 accepts any non-empty text.
                        7 -> {
                            string.isNotEmpty()
                        }
                        else -> false
                    }
                } catch(e: NumberFormatException) {
                    false
                }
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
    }
    /**
     * All callbacks have empty default bodies, so an implementer overrides only the ones it needs.
     */
    interface EntryListener {
        fun onDone() {}
        fun onAdd(item: HealthRecord) {}
        fun onUpdate(item: HealthRecord) {}
        fun onDelete(item: HealthRecord) {}
    }

    /**
     * Turns the spinner's selected label into a type code by comparing it with string resources.
     * HbA1c, no selection, or a label that matches none of them all give 0.
     */
    private fun readSelectedType(): Int {
        var k = 0
        binding.spinner.selectedItem?.toString()?.apply {
            if (this != getString(R.string.hba1c)) {
                if (this == getString(R.string.fasting)) k = 8
                else if(this == getString(R.string.pp)) k = 9
                else if(this == getString(R.string.ldl)) k = 1
                else if(this == getString(R.string.hdl)) k = 2
                else if(this == getString(R.string.tg)) k = 3
                else if(this == getString(R.string.tc)) k = 4
                else if(this == getString(R.string.umicro)) k = 5
                else if(this == getString(R.string.bp)) k = 6
                else if(this == getString(R.string.le)) k = 7
            }
        }
        return k
    }
}
