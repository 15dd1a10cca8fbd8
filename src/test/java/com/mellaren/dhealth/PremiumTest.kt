/*
 * Robolectric tests of how MainActivity ties premium status, the purchase dialog, ads and consent
 * to billing. Each test starts the app through startApp, acts through the drawer header and the
 * dialog, and checks the default shared preferences (premium flag, consent status), the ad view's
 * visibility and the header title. The BillingManager is taken out of AdManager by reflection, so
 * failures can be fed straight to its purchase listener and its client swapped for a recorder.
 * Every tap is followed by settle, because the dialog and billing results arrive as queued
 * main-looper work.
 */
package com.mellaren.dhealth

import android.app.Activity
import android.os.Bundle
import android.util.Base64
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.preference.PreferenceManager
import com.android.billingclient.api.*
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.mellaren.dhealth.activities.MainActivity
import com.mellaren.dhealth.util.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import java.security.KeyPairGenerator
import java.security.Signature

/** Premium unlock, billing check, ads, consent, billing analytics and the purchase signature check. */
@RunWith(RobolectricTestRunner::class)
class PremiumTest {

    private fun MainActivity.prefs() = PreferenceManager.getDefaultSharedPreferences(this)
    /**
     * Reads false when the key is absent, so an unset flag counts as not premium.
     */
    private fun MainActivity.premiumPref() = prefs().getBoolean(getString(R.string.premium_key), false)
    /**
     * Gives -1 when no status was stored, which tells a never-saved status apart from the 1 and 2
     * the tests expect.
     */
    private fun MainActivity.consentStatus() = prefs().getInt(getString(R.string.ml_gdpr_status_key_v1), -1)
    private fun MainActivity.adView() = findViewById<View>(R.id.adView)!!
    /**
     * Null once the dialog is dismissed, which the tests use to assert that it closed; the tag is
     * the one showFragment is given in the last test.
     */
    private fun MainActivity.purchaseDialog() = supportFragmentManager.findFragmentByTag("purchase_dlg_tag") as DialogFragment?
    private fun MainActivity.dialogView(id: Int) = purchaseDialog()!!.requireView().findViewById<View>(id)!!
    private fun MainActivity.dialogText(id: Int) = (dialogView(id) as TextView).text.toString()
    private fun MainActivity.header() = navHdr.titleText.text.toString()
    /**
     * Runs the click, then settles so whatever the click posts has run before the next check.
     */
    private fun MainActivity.tap(id: Int) = dialogView(id).performClick().also { settle() }

    /** From the drawer header: checks an option and taps OK. */
    private fun MainActivity.choose(frame: Int) {
        // The settle lets the dialog fragment's transaction run, so that tap finds the dialog
        // instead of failing on null.
        navHdr.layout.performClick()
        settle()
        tap(frame)
        tap(R.id.ok_button)
    }

    // AdManager keeps its BillingManager private; the billing library reaches it only as its listener.
    private fun MainActivity.billing() =
        AdManager::class.java.getDeclaredField("billing").apply { isAccessible = true }.get(assistant) as BillingManager

    /**
     * Delivers a failed result with no purchases straight to the manager's purchase listener, as
     * the billing library does after a failed flow, then settles so its effects land.
     */
    private fun MainActivity.billingFails(code: Int) =
        billing().onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), mutableListOf()).also { settle() }

    /** Connected, as with a Play Store (none here): records the product types asked for. */
    private class RecordingBillingClient : BillingClient() {
        /**
         * One entry per query, in call order, holding its product type.
         */
        val asked = mutableListOf<String>()
        override fun isReady() = true
        /**
         * Only records: the listener is never called, so no product details ever come back.
         */
        override fun querySkuDetailsAsync(p: SkuDetailsParams, l: SkuDetailsResponseListener) { asked += p.skuType }
        override fun endConnection() {}
        override fun getConnectionState() = ConnectionState.CONNECTED
        override fun startConnection(l: BillingClientStateListener) = TODO()
        override fun isFeatureSupported(f: String): BillingResult = TODO()
        override fun launchBillingFlow(a: Activity, p: BillingFlowParams): BillingResult = TODO()
        override fun queryPurchases(t: String): Purchase.PurchasesResult = TODO()
        override fun acknowledgePurchase(p: AcknowledgePurchaseParams, l: AcknowledgePurchaseResponseListener) = TODO()
        override fun consumeAsync(p: ConsumeParams, l: ConsumeResponseListener) = TODO()
        override fun launchPriceChangeConfirmationFlow(a: Activity, p: PriceChangeFlowParams, l: PriceChangeConfirmationListener) = TODO()
        override fun queryPurchaseHistoryAsync(t: String, l: PurchaseHistoryResponseListener) = TODO()
        override fun queryPurchasesAsync(t: String, l: PurchasesResponseListener) = TODO()
    }

    @Test
    fun unlockItemOpensThePurchaseDialogAndOkStartsBillingWhichAnswersUnpaid() = with(startApp().get()) {
        billing().setInappPrice("1,99 €") // as the billing check sets a known price
        // Premium starts true so the cancel below can be seen to leave it, and the unpaid billing
        // answer can be seen to clear it.
        prefs().edit().putBoolean(getString(R.string.premium_key), true).commit()

        navHdr.layout.performClick()
        settle()
        // Opened from the header, the dialog can be cancelled, unlike the dialog of the first EEA
        // start.
        assertTrue(purchaseDialog()!!.isCancelable)
        assertEquals(View.VISIBLE, dialogView(R.id.frame_inapp).visibility)
        assertEquals(View.VISIBLE, dialogView(R.id.frame_sub).visibility) // remote flags: in-app and subs on
        assertEquals("1,99 €", dialogText(R.id.ml_price_inapp))
        // Only the in-app price was set, so the subscription row shows the unknown-price text.
        assertEquals(getString(R.string.ml_price_unknown), dialogText(R.id.ml_price_sub))
        // OK stays disabled until an option is checked, which is why choose taps a frame before
        // OK.
        assertFalse(dialogView(R.id.ok_button).isEnabled)

        tap(R.id.cancel_button)
        assertNull(purchaseDialog())
        assertTrue(premiumPref()) // billing not asked

        // Billing answers the in-app choice as unpaid: the dialog closes, the stored premium flag
        // is cleared and the header offers the unlock again.
        choose(R.id.frame_inapp)
        assertNull(purchaseDialog())
        assertFalse(premiumPref())
        assertEquals(getString(R.string.unlock_premium), header())
    }

    @Test
    @Config(qualifiers = "de-rDE")
    fun eeaFirstStartForcesAChoiceWhichTheNextStartUses() = with(startApp().get()) {
        // On the first EEA start the dialog cannot be dismissed, and no ad shows until a choice is
        // made.
        assertFalse(purchaseDialog()!!.isCancelable)
        assertFalse(dialogView(R.id.cancel_button).isEnabled)
        assertEquals(View.GONE, adView().visibility)

        tap(R.id.frame_ads)
        tap(R.id.ok_button)
        assertNull(purchaseDialog())
        // Choosing ads here stores status 2, whereas a start outside the EEA stores 1.
        assertEquals(2, consentStatus())
        assertEquals(View.VISIBLE, adView().visibility)

        // A second start reads the stored status from the same preferences, so it skips the dialog
        // and shows ads at once.
        val again = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        settle()
        assertNull(again.purchaseDialog())
        assertEquals(View.VISIBLE, again.adView().visibility)
    }

    @Test
    fun startWithoutAVerifiedPurchaseLosesPremiumAndLoadsAds() {
        // The flag is set before startApp; with no verified purchase available, the start clears
        // it again.
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.premium_key), true).commit()
        with(startApp().get()) {
            assertEquals(getString(R.string.unlock_premium), header())
            assertTrue(navHdr.layout.isEnabled)
            assertFalse(premiumPref())
            assertEquals(1, consentStatus()) // outside the EEA: no consent, no dialog
            assertNull(purchaseDialog())
            assertEquals(View.VISIBLE, adView().visibility)
        }
    }

    @Test
    fun adsFollowTheActivityAndStayOffForPremium() {
        val controller = startApp()
        with(controller.get()) {
            assertEquals(View.VISIBLE, adView().visibility)
            // AdView.pause/resume/destroy act only on a served ad, and none is served without a network:
            // on the AdView itself they have no observable effect here.
            controller.pause().resume()
            assertEquals(View.VISIBLE, adView().visibility)

            assistant.onPremiumUnlocked() // as billing calls it for a verified purchase
            assertEquals(View.GONE, adView().visibility)
            assertEquals(getString(R.string.prem_unlocked), header())
            // Once premium, the header is disabled, so the purchase dialog can no longer be opened
            // from it.
            assertFalse(navHdr.layout.isEnabled)
            controller.pause().resume()
            settle()
            assertEquals(View.GONE, adView().visibility)
            assertTrue(premiumPref())

            controller.pause().stop().destroy()
            billingFails(BillingResponseCode.ERROR) // billing was released: no longer reaches the activity
            assertTrue(premiumPref())
        }
    }

    @Test
    fun billingFailureIsLoggedOnlyWhileReportingIsOn() = with(startApp().get()) {
        // Analytics events as logged under the FA tag; other lines under that tag are filtered
        // out.
        fun events() = ShadowLog.getLogsForTag("FA").map { it.msg }.filter { it.startsWith("Logging event") }
        billingFails(BillingResponseCode.ERROR)
        assertEquals(listOf("Logging event: select_content {content_type=iab, item_id=6}"), events())
        // With reporting off, the second failure adds no event, so the count stays at one.
        prefs().edit().putBoolean(getString(R.string.reporting_enabled), false).commit()
        billingFails(BillingResponseCode.SERVICE_UNAVAILABLE)
        assertEquals(1, events().size)
    }

    @Test
    fun purchaseCheckAcceptsOnlyASignatureOfTheKeysOwnPair() {
        // A fresh 2048-bit RSA pair for each run; the public key goes to verifyPurchase
        // Base64-encoded.
        val pair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()
        val key = Base64.encodeToString(pair.public.encoded, Base64.DEFAULT)
        // Signs the string's UTF-8 bytes, which is Kotlin's default for toByteArray, with
        // SHA1withRSA.
        fun sign(data: String) = Base64.encodeToString(
            Signature.getInstance("SHA1withRSA").run { initSign(pair.private); update(data.toByteArray()); sign() }, Base64.DEFAULT)
        val json = """{"packageName":"com.mellaren.dhealth","productId":"premium","purchaseState":0}"""

        assertTrue(Security.verifyPurchase(key, json, sign(json)))
        // An empty key or an empty signature must give false rather than an exception.
        assertFalse(Security.verifyPurchase("", json, sign(json)))
        assertFalse(Security.verifyPurchase(key, json, ""))
        assertFalse(Security.verifyPurchase("bm90IGEga2V5", json, sign(json))) // "not a key"
        // A valid signature over a different payload must not pass for this one.
        assertFalse(Security.verifyPurchase(key, json, sign(json.replace("premium", "sub_premium_1y"))))
    }

    @Test
    fun dialogChoicesReachBillingOrAdsAndOnlyFirstTimeAdChoicesAreSaved() = with(startApp().get()) {
        // Only a connected client shows which product a choice asks for; the real one never connects here.
        val client = RecordingBillingClient()
        // billing() fetches the manager first; the recorder then replaces its client through
        // reflection.
        BillingManager::class.java.getDeclaredField("billingClient").apply { isAccessible = true }.set(billing(), client)
        val statusKey = getString(R.string.ml_gdpr_status_key_v1)
        // Removed so the check below can show that choices in a dialog that is not first-time
        // store no status.
        prefs().edit().remove(statusKey).commit()

        choose(R.id.frame_inapp)
        choose(R.id.frame_sub)
        choose(R.id.frame_ads)
        // Each paid choice queries once with its own product type, in order; the ads choice
        // queries nothing.
        assertEquals(listOf(BillingClient.SkuType.INAPP, BillingClient.SkuType.SUBS), client.asked)
        assertFalse(prefs().contains(statusKey))

        // A first-time dialog (the EEA start's) without consent: the ads choice is saved as 1 and loads ads.
        adView().visibility = View.GONE // so that the load shows
        // The first-time flag reaches the fragment through its arguments, under the app's
        // first-time key.
        val firstTime = Bundle().apply { putBoolean(getString(R.string.ml_gdpr_first_time_key), true) }
        assistant.showFragment(PurchaseDialogFragment().apply { arguments = firstTime }, "purchase_dlg_tag")
        settle()
        tap(R.id.frame_ads)
        tap(R.id.ok_button)
        assertEquals(1, consentStatus())
        assertEquals(View.VISIBLE, adView().visibility)
    }
}
