/*
 * Fills the purchase dialog from the activity's BillingView and turns the user's pick into a
 * numeric choice. The view binding exists only between onCreateView and onDestroyView, and
 * onActivityCreated runs in that window to wire clicks and set prices and visibility. Tapping one
 * of the three frames checks only that option's box and enables OK. With the first-time argument
 * set, the dialog cannot be dismissed by back, an outside tap or Cancel, and an ads choice is
 * saved where AdManager.onPremiumLost reads it.
 */
package com.mellaren.dhealth.util

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.mellaren.dhealth.R
import com.mellaren.dhealth.activities.MainActivity
import com.mellaren.dhealth.databinding.PurchaseDialogBinding

/**
 * Lets the user choose in-app purchase, subscription or ads, and reports the choice through
 * BillingView.onPurchaseChoice.
 */
class PurchaseDialogFragment: DialogFragment(), View.OnClickListener {
    private var _binding: PurchaseDialogBinding? = null
    /**
     * Throws if read outside the view's lifetime, because _binding is null then.
     */
    private val binding get() = _binding!!
    private lateinit var callback: BillingView
    private lateinit var prefs: SharedPreferences
    private var showFirstTime = false

    override fun onStart() {
        super.onStart()
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onActivityCreated(bundle: Bundle?) {
        super.onActivityCreated(bundle)
        // Both casts fail unless the host activity is a MainActivity.
        prefs = (activity as MainActivity).getDefaultPrefs()
        callback = (activity as MainActivity).assistant
        with(binding) {
            frameInapp.setOnClickListener(this@PurchaseDialogFragment)
            frameAds.setOnClickListener(this@PurchaseDialogFragment)
            frameSub.setOnClickListener(this@PurchaseDialogFragment)
            mlPrivacyLink.setOnClickListener(this@PurchaseDialogFragment)
            okButton.setOnClickListener(this@PurchaseDialogFragment)
            cancelButton.setOnClickListener(this@PurchaseDialogFragment)
            mlAppName.text = getString(R.string.app_name)
        }
        arguments?.let {
            showFirstTime = it.getBoolean(getString(R.string.ml_gdpr_first_time_key), false)
            // A non-cancelable dialog ignores back presses and outside taps, so first-time users
            // must pick an option with OK.
            if (showFirstTime) this@PurchaseDialogFragment.isCancelable = false
        }

        binding.frameInapp.visibility = if (callback.isInappEnabled) View.VISIBLE else View.GONE
        binding.frameSub.visibility = if (callback.isSubsEnabled) View.VISIBLE else View.GONE
        // A null price leaves the layout's own text in place.
        callback.getInappPrice()?.also { binding.mlPriceInapp.text = it }
        callback.getSubsPrice()?.also { binding.mlPriceSub.text = it }
        // OK starts disabled unless a checkbox is already checked, and stays so until a frame is
        // tapped.
        binding.okButton.isEnabled = binding.mlInappCb.isChecked || binding.mlAdsCb.isChecked || binding.mlSubsCb.isChecked
        binding.cancelButton.isEnabled = !showFirstTime
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.ok_button -> {
                // Checks run in order, so any state without the in-app or subscription box checked
                // counts as ads. For example, with consent enabled and the ads frame tapped, which
                // is 2; without consent it is 1.
                val which = when {
                    binding.mlInappCb.isChecked -> 3
                    binding.mlSubsCb.isChecked -> 5
                    callback.isPurchaseEnabled -> 2
                    else -> 1
                }
                // Only ads choices made in first-time mode are stored, and only the values 1 and 2
                // that onPremiumLost accepts.
                if ((which == 2 || which == 1) && showFirstTime) {
                    prefs.edit().putInt(getString(R.string.ml_gdpr_status_key_v1), which).apply()
                }
                callback.onPurchaseChoice(which)
                dismiss()
            }
            R.id.cancel_button -> {
                // 4 is ignored by AdManager.onPurchaseChoice.
                callback.onPurchaseChoice(4)
                dismiss()
            }
            R.id.frame_inapp -> {
                binding.mlSubsCb.isChecked = false
                binding.mlInappCb.isChecked = true
                binding.mlAdsCb.isChecked = false
                binding.okButton.isEnabled = true
            }
            R.id.frame_ads -> {
                binding.mlSubsCb.isChecked = false
                binding.mlInappCb.isChecked = false
                binding.mlAdsCb.isChecked = true
                binding.okButton.isEnabled = true
            }
            R.id.frame_sub -> {
                binding.mlSubsCb.isChecked = true
                binding.mlInappCb.isChecked = false
                binding.mlAdsCb.isChecked = false
                binding.okButton.isEnabled = true
            }
            R.id.ml_privacy_link -> {
                Intent(Intent.ACTION_VIEW).apply {
                    data = Uri.parse("https://app-developer.example/privacy-policy")
                    // A missing browser or any other start failure is caught and logged, so the
                    // dialog stays open.
                    try { startActivity(this) } catch (e: Exception) { e.printStackTrace() }
                }
            }
            else -> {}
        }
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, bundle: Bundle?): View {
        _binding = PurchaseDialogBinding.inflate(inflater, parent, false)
        return binding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding here keeps the fragment from holding views after they are
        // destroyed.
        _binding = null
    }
}
