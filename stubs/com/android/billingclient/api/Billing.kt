/*
 * Stand-in for the Play Billing Library (com.android.billingclient.api), whose store can't be
 * reached here. The client connects and finds the user unpaid: PlayStore lists no products and
 * holds no purchases, and a billing flow answers USER_CANCELED. Only a test's own calls fill
 * PlayStore or make its next billing flow buy. Answers come through the main looper, as the real
 * library's do. Only the members that the app calls.
 */
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

/** The store that the stand-in answers from; only tests change it. */
object PlayStore {
    val products = mutableListOf<SkuDetails>()
    val purchases = mutableListOf<Purchase>()
    var buysNextFlow = false

    fun clear() {
        products.clear()
        purchases.clear()
        buysNextFlow = false
    }
}

private val OK_RESULT = BillingResult(BillingClient.BillingResponseCode.OK)

private fun post(answer: () -> Unit) {
    Handler(Looper.getMainLooper()).post(answer)
}

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {
    object BillingResponseCode {
        const val OK = 0
        const val USER_CANCELED = 1
    }

    object SkuType {
        const val SUBS = "subs"
    }

    class Builder internal constructor() {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * Does nothing in this stub, whereas the real builder refuses to build a client until
         * pending purchases are enabled.
         */
        fun enablePendingPurchases() = this
        fun build() = BillingClient(listener!!)
    }

    fun startConnection(listener: BillingClientStateListener) = post { listener.onBillingSetupFinished(OK_RESULT) }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: (BillingResult, List<SkuDetails>?) -> Unit) {
        val found = PlayStore.products.filter { it.sku in params.skus && it.type == params.skuType }
        post { listener(OK_RESULT, found) }
    }

    /**
     * Returns OK at once without showing any purchase screen, where the real library opens the
     * store's payment sheet.
     */
    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        if (PlayStore.buysNextFlow) {
            PlayStore.buysNextFlow = false
            val purchase = Purchase(params.details.sku, params.details.type, "token-${PlayStore.purchases.size}")
            PlayStore.purchases += purchase
            post { listener.onPurchasesUpdated(OK_RESULT, listOf(purchase)) }
        } else {
            post { listener.onPurchasesUpdated(BillingResult(BillingResponseCode.USER_CANCELED), null) }
        }
        return OK_RESULT
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: (BillingResult) -> Unit) {
        PlayStore.purchases.filter { it.purchaseToken == params.token }.forEach { it.isAcknowledged = true }
        post { listener(OK_RESULT) }
    }

    companion object {
        @JvmStatic
        fun newBuilder(context: Context) = Builder()
    }
}

class PurchasesResult(val billingResult: BillingResult, val purchasesList: List<Purchase>)

suspend fun BillingClient.queryPurchasesAsync(skuType: String) =
    PurchasesResult(OK_RESULT, PlayStore.purchases.filter { it.type == skuType })

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    // The stub never calls this, while the real client reports here when its store connection
    // drops.
    fun onBillingServiceDisconnected()
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

class BillingResult(val responseCode: Int, val debugMessage: String = "")

class SkuDetails(val sku: String, val type: String, val title: String, val price: String, val description: String)

/** A bought product, PURCHASED and unacknowledged until acknowledgePurchase. */
class Purchase(val sku: String, val type: String, val purchaseToken: String) {
    /**
     * Always PURCHASED here; a real purchase can also be PENDING until the payment clears.
     */
    val purchaseState = PurchaseState.PURCHASED
    var isAcknowledged = false

    object PurchaseState {
        const val PURCHASED = 1
    }
}

class SkuDetailsParams private constructor() {
    internal var skus = listOf<String>()
    internal var skuType = ""
    fun setSkusList(skusList: List<String>) = apply { skus = skusList }
    fun setType(type: String) = apply { skuType = type }
    fun build() = this

    companion object {
        @JvmStatic
        fun newBuilder() = SkuDetailsParams()
    }
}

class BillingFlowParams private constructor() {
    internal lateinit var details: SkuDetails
    fun setSkuDetails(skuDetails: SkuDetails) = apply { details = skuDetails }
    fun build() = this

    companion object {
        @JvmStatic
        fun newBuilder() = BillingFlowParams()
    }
}

class AcknowledgePurchaseParams private constructor() {
    internal var token = ""
    fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
    fun build() = this

    companion object {
        @JvmStatic
        fun newBuilder() = AcknowledgePurchaseParams()
    }
}
