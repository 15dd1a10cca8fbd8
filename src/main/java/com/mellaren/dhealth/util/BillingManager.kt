/*
 * Runs the Google Play Billing flow for one one-time premium product and one yearly subscription,
 * and reports the outcome to a BillingView. connect lazily builds the client and opens a
 * connection if needed, then acts on its argument: 0 buys the in-app product, 1 buys the
 * subscription and 2 restores existing purchases. Restored purchases and purchases delivered to
 * onPurchasesUpdated all pass through verifyPurchase. verifyPurchase records a per-type state that
 * later blocks new purchase flows. Prices are cached only while restoring finds nothing owned.
 * release drops the view and ends the connection, so later callbacks reach no view.
 */
package com.mellaren.dhealth.util

import android.content.Context
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClient.BillingResponseCode
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.mellaren.dhealth.R

/** Billing 4 lists the SKUs of a purchase; this app sells one SKU per purchase. */
private val Purchase.sku get() = skus.firstOrNull()

/**
 * The listener is nullable and mutable so that release can detach the view while asynchronous
 * billing callbacks are still pending.
 */
class BillingManager(private val context: Context, private val publicKey: String, private var listener: BillingView?)
    : PurchasesUpdatedListener {

    private lateinit var billingClient: BillingClient

    /*
     * 0: Not purchased,
     * 1: Purchased,
     * 2: Pending purchase
     */
    private var inappState = 0
    // Uses the same codes as inappState, and both fields are changed only by verifyPurchase.
    private var subsState = 0

    // Both prices stay null until checkExistingPurchases finds no verified purchase and the price
    // queries succeed.
    private var inappPrice: String? = null
    private var subsPrice: String? = null

    fun release() {
        listener = null
        // The guard lets release be called before connect, when reading the lateinit field would
        // throw.
        if (this::billingClient.isInitialized) billingClient.endConnection()
    }

    fun getInappPrice(): String? {
        return inappPrice
    }

    fun getSubsPrice(): String? {
        return subsPrice
    }

    fun setInappPrice(price: String?) {
        inappPrice = price
    }

    fun setSubsPrice(price: String?) {
        subsPrice = price
    }

    fun connect(state: Int) {
        if (!this::billingClient.isInitialized) {
            billingClient = BillingClient.newBuilder(context)
                .enablePendingPurchases()
                .setListener(this)
                .build()
        }

        // When the client is not ready, the requested action waits for setup to finish, and a
        // failed setup is reported to the view as premium lost.
        if (!billingClient.isReady) {
            billingClient.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode ==  BillingResponseCode.OK) {
                        when(state) {
                            0-> launchPurchaseFlow("inapp")
                            1-> launchPurchaseFlow("subs")
                            2-> checkExistingPurchases()
                        }
                    } else listener?.onPremiumLost()
                }

                // A disconnect is not acted on here; the next connect call sees isReady as false
                // and starts a new connection.
                override fun onBillingServiceDisconnected() {}
            })
        } else {
            // Already connected
            when(state) {
                0-> launchPurchaseFlow("inapp")
                1-> launchPurchaseFlow("subs")
                2-> checkExistingPurchases()
            }
        }
    }

    private fun launchPurchaseFlow(type: String) {
        // A pending purchase of either type blocks both flows and shows a message, while an owned
        // purchase of either type silently blocks buying the other.
        if (inappState == 2 || subsState == 2) {
            listener?.showMessage(context.getString(R.string.ml_pending_state))
            return
        } else if (inappState == 1 || subsState == 1) {
            return
        }

        val skuList = arrayListOf<String>()
        // The type "inapp" selects the premium SKU, and any other type selects the yearly
        // subscription.
        skuList.add(
            if (type == "inapp") context.getString(R.string.premium)
            else context.getString(R.string.sub_premium_1y)
        )

        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(type)
            .build()

        billingClient.querySkuDetailsAsync(
            params
        ) { billingResult, skuDetailsList ->
            if (billingResult.responseCode == BillingResponseCode.OK && skuDetailsList != null) {

                for (skuDetails in skuDetailsList) {

                    val flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuDetails)
                        .build()

                    // If the view has been released or has no activity, the callback returns
                    // without launching a flow.
                    billingClient.launchBillingFlow(listener?.activity ?: return@querySkuDetailsAsync, flowParams)
                }
            }
        }
    }

    private fun checkExistingPurchases() {
        // The first verified in-app purchase ends the method, so subscriptions are only checked
        // when no in-app purchase is verified.
        var result = billingClient.queryPurchases(BillingClient.SkuType.INAPP)

        if (result.responseCode == BillingResponseCode.OK) {
            val purchasesList = result.purchasesList
            if (purchasesList != null)
                for (purchase in purchasesList) {
                    if (verifyPurchase(purchase)) {
                        listener?.onPremiumUnlocked()
                        return
                    }
                }
        }

        result = billingClient.queryPurchases(BillingClient.SkuType.SUBS)

        if (result.responseCode == BillingResponseCode.OK) {
            val purchasesList = result.purchasesList
            if (purchasesList != null)
                for (purchase in purchasesList) {
                    if (verifyPurchase(purchase)) {
                        listener?.onPremiumUnlocked()
                        return
                    }
                }
        }

        // This point is reached only when no purchase was verified, so prices are fetched only for
        // a user without premium.
        listener?.onPremiumLost()

        run {
            val skuList = arrayListOf<String>()
            skuList.add(context.getString(R.string.premium))

            val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.INAPP)
                .build()

            billingClient.querySkuDetailsAsync(
                params
            ) { billingResult, skuDetailsList ->
                if (billingResult.responseCode == BillingResponseCode.OK && skuDetailsList != null) {
                    // Only one SKU is requested, but if several came back, the last price would
                    // win.
                    skuDetailsList.forEach {
                        setInappPrice(it.price)
                    }
                }
            }
        }

        run {
            val skuList = arrayListOf<String>()
            skuList.add(context.getString(R.string.sub_premium_1y))

            val params = SkuDetailsParams.newBuilder()
                .setSkusList(skuList)
                .setType(BillingClient.SkuType.SUBS)
                .build()

            billingClient.querySkuDetailsAsync(
                params
            ) { billingResult, skuDetailsList ->
                if (billingResult.responseCode == BillingResponseCode.OK && skuDetailsList != null) {
                    skuDetailsList.forEach {
                        setSubsPrice(it.price)
                    }
                }
            }
        }
    }

    // Returns true only for this app's package with a valid signature, a known SKU and the
    // PURCHASED state. A pending purchase sets its state to 2, shows a message and returns false.
    // A failed signature check is logged with the item id "100".
    private fun verifyPurchase(purchase: Purchase): Boolean {
        if (purchase.packageName == context.packageName) {
            if (!Security.verifyPurchase(publicKey, purchase.originalJson, purchase.signature)) {
                AnalyticsLogger.logSelectContent(context, "iab", "100")
            } else {
                // Purchase.sku is the first listed SKU, so a purchase with no SKUs gives null and
                // matches neither product.
                if (purchase.sku == context.getString(R.string.premium) ||
                    purchase.sku == context.getString(R.string.sub_premium_1y)
                ) {
                    if (purchase.purchaseState == Purchase.PurchaseState.PENDING) {
                        if (purchase.sku == context.getString(R.string.premium)) inappState = 2
                        else if (purchase.sku == context.getString(R.string.sub_premium_1y)) subsState = 2
                        // Purchase is pending, don't allow access premium content yet.
                        listener?.showMessage(context.getString(R.string.ml_pending_state))
                    } else if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                        if (purchase.sku == context.getString(R.string.premium)) inappState = 1
                        else if (purchase.sku == context.getString(R.string.sub_premium_1y)) subsState = 1
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        // The list is checked before the response code, so a null list means premium lost whatever
        // the code is.
        if (purchases == null) {
            listener?.onPremiumLost()
        } else if (billingResult.responseCode == BillingResponseCode.OK) {
            for (purchase in purchases) {
                if (verifyPurchase(purchase)) {
                    listener?.onPremiumUnlocked()
                    // Unlock is reported before the acknowledgement finishes, and the success
                    // message is shown only if the acknowledgement returns OK.
                    if (!purchase.isAcknowledged) {
                        val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken)
                            .build()
                        billingClient.acknowledgePurchase(acknowledgePurchaseParams) { result ->
                            if (result.responseCode == BillingResponseCode.OK) {
                                listener?.showMessage(context.getString(R.string.premium_unlocked))
                            }
                        }
                    }
                }
            }
        } else {
            // A non-OK code that comes with a list is logged, using the response code as the item
            // id.
            AnalyticsLogger.logSelectContent(context, "iab", billingResult.responseCode.toString())
            listener?.onPremiumLost()
        }
    }
}
