/*
 * Shows an AdMob banner, and an interstitial when an ad unit id is given, unless a premium state
 * reported back through the BillingView callbacks says otherwise. initRemoteConfig must run before
 * anything else, because it creates the lateinit prefs, billing and remoteConfig that most other
 * members read. When premium is lost, a stored consent choice or a fresh consent lookup decides
 * whether ads load at once or a PurchaseDialogFragment asks first. The dialog's answer comes back
 * through onPurchaseChoice. Once premium is unlocked, the banner is destroyed and the premium flag
 * makes later pause, resume and destroy calls leave it alone.
 */
package com.mellaren.dhealth.util

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import androidx.fragment.app.Fragment
import com.mellaren.dhealth.R
import com.mellaren.dhealth.activities.MainActivity
import com.google.ads.consent.ConsentInfoUpdateListener
import com.google.ads.consent.ConsentInformation
import com.google.ads.consent.ConsentStatus
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.InterstitialAd
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.RequestConfiguration
import com.google.android.gms.ads.initialization.InitializationStatus
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener
import com.google.android.material.snackbar.Snackbar
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers

/**
 * configDefaults is an XML resource id that is both given to setDefaultsAsync and exposed as
 * configId, rsaKey goes only to BillingManager, and a null interstitialId means no interstitial is
 * ever created.
 */
class AdManager(override val activity: MainActivity, val adView: AdView, private val configDefaults: Int, private val rsaKey: String, private val interstitialId: String?) : BillingView {
    private lateinit var remoteConfig: FirebaseRemoteConfig
    private lateinit var prefs: SharedPreferences
    private lateinit var billing: BillingManager
    /**
     * Set only by onPremiumUnlocked and onPremiumLost, and guards every later adView call because
     * the banner is destroyed on unlock.
     */
    private var premium = false
    private var adsConsent = false
    /**
     * Set at the very start of loadAds, even when the Test Lab check returns early, so a later
     * onPremiumLost does not repeat the consent flow; onPremiumUnlocked clears it.
     */
    private var adsLoaded = false
    private var interstitialAd: InterstitialAd? = null

    private val appContext = activity.applicationContext
    /**
     * Cancelling this job in destroyAds cancels every coroutine started in scope.
     */
    private val job = Job()
    private val scope = CoroutineScope(Dispatchers.Main.plus(job))

    fun setAdsConsent(consent: Boolean) {
        adsConsent = consent
    }

    fun initRemoteConfig() {
        prefs = appContext.getDefaultPrefs()
        billing = BillingManager(appContext, rsaKey, this)
        remoteConfig = FirebaseRemoteConfig.getInstance()
        // Each step starts only from the previous step's success listener, so any failure ends the
        // chain quietly and leaves the stored reporting flag as it was; 86400 seconds is one day,
        // both as the minimum fetch interval and as the fetch cache expiry.
        FirebaseRemoteConfigSettings.Builder().apply { setMinimumFetchIntervalInSeconds(86400L) }.build().let { remoteConfig.setConfigSettingsAsync(it) }
            .addOnSuccessListener {
                remoteConfig.setDefaultsAsync(configDefaults).addOnSuccessListener {
                    remoteConfig.fetch(86400L).addOnSuccessListener {
                        remoteConfig.activate().addOnSuccessListener {
                            // After activation, the reporting preference mirrors the remote
                            // analytics flag.
                            prefs.edit()
                                .putBoolean(appContext.getString(R.string.reporting_enabled), isFeatureEnabled(appContext.getString(R.string.analytics_enabled)))
                                .apply()
                        }
                    }
                }
            }
    }

    val configId: Int
        get() = configDefaults

    fun loadAds() {
        adsLoaded = true
        val testId = "229F71EB57F7620EC4E9A1484BBC5B69"
        // No ads inside Firebase Test Lab
        if (Settings.System.getString(appContext.contentResolver, "firebase.test.lab") == "true") return
        // Registers one device id as a test device so that device receives test ads.
        RequestConfiguration.Builder().apply { setTestDeviceIds(listOf(testId)) }.build().also { MobileAds.setRequestConfiguration(it) }
        MobileAds.initialize(appContext, AdsInitListener)

        adView.visibility = View.VISIBLE
        adView.loadAd(AdRequest.Builder().build())
        // The listener reloads the interstitial after each close, so the next show has a fresh ad
        // ready.
        interstitialId?.also {
            interstitialAd = InterstitialAd(appContext).apply {
                setAdUnitId(it)
                loadAd(AdRequest.Builder().build())
                setAdListener(object : AdListener() {
                    override fun onAdClosed() {
                        interstitialAd?.loadAd(AdRequest.Builder().build())
                    }
                })
            }
        }
    }

    fun pauseAds() {
        // Skipped for premium users, since onPremiumUnlocked has already hidden the ad view and
        // called adView.destroy().
        if (!premium) adView.pause()
    }

    /**
     * The banner is destroyed only when not premium, since onPremiumUnlocked already destroyed it,
     * but billing and the job are released in every case.
     */
    fun destroyAds() {
        if (!premium) adView.destroy()
        billing.release()
        job.cancel()
    }

    fun resumeAds() {
        if (!premium) {
            adView.resume()
        }
    }

    fun showPurchaseDialog() {
        // First-time false keeps the dialog cancelable and stops it from storing an ads choice.
        PurchaseDialogFragment().apply { arguments = Bundle().apply { putBoolean(appContext.getString(R.string.ml_gdpr_first_time_key), false) } }.also { showFragment(it, "purchase_dlg_tag") }
    }

    fun openUrl(urlString: String) {
        Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(urlString)
            try { activity.startActivity(this) } catch (e: Exception) { e.printStackTrace() }
        }
    }

    fun launchPurchase() = billing.connect(2)

    /**
     * True only after a consent lookup placed the user in the EEA or an unknown location, or when
     * a stored choice of 2 was read.
     */
    override val isPurchaseEnabled get() = adsConsent

    override val premiumSku get() = appContext.getString(R.string.premium)

    override val subSku get() = appContext.getString(R.string.sub_premium_1y)

    override val isSubsEnabled get() = isFeatureEnabled(appContext.getString(R.string.subs_enabled))

    override val isInappEnabled get() = isFeatureEnabled(appContext.getString(R.string.inapp_enabled))

    override fun onPremiumUnlocked() {
        premium = true
        adView.visibility = View.GONE
        adView.destroy()
        adsLoaded = false
        prefs.edit().putBoolean(appContext.getString(R.string.premium_key), premium).apply()
        activity.navHdr.apply {
            icon.setImageResource(R.drawable.ic_accent_ribbon_outline)
            layout.visibility = View.VISIBLE
            layout.isEnabled = false
            titleText.isEnabled = false
            titleText.text = appContext.getString(R.string.prem_unlocked)
            titleText.setTextColor(0xFF4CAF50.toInt())
            detailText.visibility = View.GONE
        }
        activity.invalidateOptionsMenu()
    }

    override fun onPremiumLost() {
        premium = false
        prefs.edit().putBoolean(appContext.getString(R.string.premium_key), premium).apply()
        // A stored choice of 1 or 2 skips the consent lookup
        if (!adsLoaded) when (val status = prefs.getInt(appContext.getString(R.string.ml_gdpr_status_key_v1), -1)) {
            1, 2 -> { setAdsConsent(status == 2); adView.post { loadAds() } }
            else -> {
                ConsentInformation.getInstance(appContext).apply {
                    requestConsentInfoUpdate(arrayOf(appContext.getString(R.string.ml_publisher_id)), object : ConsentInfoUpdateListener {
                        override fun onConsentInfoUpdated(consentStatus: ConsentStatus) {
                            handleConsentUpdate(this@apply)
                        }
                        // A failed lookup records 1, so the next premium loss skips the lookup and
                        // loads ads without consent.
                        override fun onFailedToUpdateConsentInfo(errorDescription: String) {
                            setAdsConsent(false)
                            prefs.edit().putInt(appContext.getString(R.string.ml_gdpr_status_key_v1), 1).apply()
                            adView.post { loadAds() }
                        }
                    })
                }
            }
        }
        activity.navHdr.apply {
            icon.setImageResource(R.drawable.ic_unlock)
            layout.visibility = View.VISIBLE
            layout.isEnabled = true
            titleText.isEnabled = true
            titleText.text = appContext.getString(R.string.unlock_premium)
            detailText.visibility = View.VISIBLE
        }
        activity.invalidateOptionsMenu()
    }

    override fun onPurchaseChoice(which: Int) {
        // Choices 1 and 2 load ads, 3 and 5 start billing with 0 and 1, and any other value, such
        // as the dialog's cancel, does nothing.
        when (which) {
            1, 2 -> adView.post { loadAds() }
            3 -> billing.connect(0)
            5 -> billing.connect(1)
        }
    }

    override fun getInappPrice() = billing.getInappPrice()

    override fun getSubsPrice() = billing.getSubsPrice()

    /**
     * Before activation, getBoolean returns the configured default, or false when the key has
     * none.
     */
    fun isFeatureEnabled(key: String) = remoteConfig.getBoolean(key)

    fun shareApp(title: String, details: String) {
        Intent(Intent.ACTION_SEND).apply {
            type = "text/plain"
            putExtra(Intent.EXTRA_SUBJECT, title)
            putExtra(Intent.EXTRA_TEXT, details)
            try { activity.startActivity(Intent.createChooser(this, "Share App")) } catch (e: ActivityNotFoundException) { e.printStackTrace() }
        }
    }

    fun showFragment(fragment: Fragment, tag: String) {
        // Adding without a container lets a DialogFragment show itself as a dialog; commit runs
        // the transaction later, not immediately.
        activity.supportFragmentManager.beginTransaction().apply {
            add(fragment, tag)
            commit()
        }
    }

    override fun showMessage(msg: String) {
        if (!activity.isFinishing) {
            // The indefinite Snackbar stays until its OK action is tapped, and tapping an action
            // dismisses it, so the empty DismissListener is enough.
            Snackbar.make(activity.root, msg, Snackbar.LENGTH_INDEFINITE).apply {
                setAction(R.string.ok, DismissListener)
                show()
            }
        }
    }

    private object DismissListener : View.OnClickListener { override fun onClick(view: View) {} }

    private object AdsInitListener : OnInitializationCompleteListener { override fun onInitializationComplete(status: InitializationStatus) {} }

    /**
     * In the EEA or an unknown location the dialog opens in first-time mode and stores the user's
     * ads choice; elsewhere status 1 is stored and ads load without asking.
     */
    private fun handleConsentUpdate(consentInformation: ConsentInformation) {
        setAdsConsent(consentInformation.isRequestLocationInEeaOrUnknown)
        if (isPurchaseEnabled) {
            PurchaseDialogFragment().apply { arguments = Bundle().apply { putBoolean(appContext.getString(R.string.ml_gdpr_first_time_key), true) } }.also { showFragment(it, "purchase_dlg_tag") }
        } else {
            prefs.edit().putInt(appContext.getString(R.string.ml_gdpr_status_key_v1), 1).apply()
            adView.post { loadAds() }
        }
    }
}
