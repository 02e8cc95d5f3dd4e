/*
 * Wraps a Play Billing client that is built and connected from the constructor. A flag tracks the
 * connection state. The purchases listener sends each update to handlePurchase, which acknowledges
 * a completed purchase if needed and then marks the user subscribed through SplashActivity.
 * Subscription status comes from a suspending query of subscription purchases. SKU title, price
 * and description are exposed as string flows mapped from per-SKU state flows kept in a map.
 */
package com.mibero

import android.app.Activity
import android.util.Log
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.queryPurchasesAsync
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class MyBillingClient(private val activity: Activity) {
    companion object {
        private const val TAG = "TAG_INAPP"
    }

    /**
     * Assigned in setupBillingClient, called from init, so it is set before any public method can
     * run.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Written only from billing callbacks: it becomes true after setup returns OK and goes back to
     * false on disconnect.
     */
    private var isConnected = false
    private val skuDetailsMap: MutableMap<String, MutableStateFlow<SkuDetails>> = HashMap()

    private val purchaseUpdateListener = PurchasesUpdatedListener { billingResult, purchases ->
        Log.d(TAG, "billingResult responseCode: ${billingResult.responseCode}")
        Log.d(TAG, "billingResult debugMessage: ${billingResult.debugMessage}")
        // Purchases are handled only when the update succeeded, so cancelled or failed results and
        // a null list are just logged.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        }
    }

    init {
        setupBillingClient()
    }

    private fun setupBillingClient() {
        billingClient = BillingClient.newBuilder(activity)
            .setListener(purchaseUpdateListener)
            .enablePendingPurchases()
            .build()
        startConnection()
    }

    private fun startConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                Log.d(TAG, "onBillingSetupFinished: response code is ${billingResult.responseCode}")
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Setup Billing Done")
                    isConnected = true
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "Billing Service Disconnected")
                isConnected = false
            }
        })
    }

    fun isConnected(): Boolean {
        return isConnected
    }

    private fun handlePurchase(purchase: Purchase) {
        Log.d(TAG, "handlePurchase: $purchase")
        // Pending purchases are skipped. For a PURCHASED item, turnOffAds runs without waiting for
        // the acknowledge callback, so it runs whether or not acknowledgement was needed or
        // succeeded.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged) {
                billingClient.acknowledgePurchase(
                    AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.purchaseToken)
                        .build()
                ) { billingResult ->
                    val responseCode = billingResult.responseCode
                    val debugMessage = billingResult.debugMessage
                    Log.d(TAG, "handlePurchase: acknowledge response code is $responseCode")
                    Log.d(TAG, "handlePurchase: acknowledge debugMessage is $debugMessage")
                }
            }
            turnOffAds()
        }
    }

    fun getSkuTitle(sku: String): Flow<String> {
        // The !! throws NullPointerException when no flow is stored for this sku, so the map entry
        // must exist before any of these getters is called.
        return SkuTitleFlow(skuDetailsMap[sku]!!)
    }

    fun getSkuPrice(sku: String): Flow<String> {
        return SkuPriceFlow(skuDetailsMap[sku]!!)
    }

    fun getSkuDescription(sku: String): Flow<String> {
        return SkuDescriptionFlow(skuDetailsMap[sku]!!)
    }

    suspend fun isUserHasSubscription(): Boolean {
        val purchases = queryPurchases()
        // Any PURCHASED subscription counts, pending ones do not, and an empty list gives false.
        return purchases.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }
    }

    private suspend fun queryPurchases(): List<Purchase> {
        // This is the suspending extension from the billing ktx library, and it queries only
        // subscriptions, not in-app products.
        val response = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)
        Log.d(TAG, "queryPurchases: response code is ${response.billingResult.responseCode}")
        Log.d(TAG, "queryPurchases: purchases list is ${response.purchasesList}")
        return response.purchasesList
    }

    private fun turnOffAds() {
        SplashActivity.setSubscribed(true)
    }

}
