/*
 * Declares what a host screen offers to billing code: callbacks for gaining or losing premium,
 * messages, the activity used to launch purchase flows, and SKU, price and availability
 * properties. BillingManager itself calls only the three callbacks and reads activity.
 */
package com.mellaren.dhealth.util

import com.mellaren.dhealth.activities.MainActivity

interface BillingView {

    val premiumSku: String
    val subSku: String
    val isSubsEnabled: Boolean

    fun onPremiumUnlocked()
    fun onPremiumLost()
    fun showMessage(message: String)
    val isPurchaseEnabled: Boolean
    val activity: MainActivity?
    fun onPurchaseChoice(which: Int)
    val isInappEnabled: Boolean
    fun getInappPrice(): String?
    fun getSubsPrice(): String?
}
