/*
 * Sells the subscription named by SKU_ID. onCreate wires the buttons, then connects the billing
 * client. Once setup reports OK, the details are queried, and updateUI stores them and shows the
 * price. The buy button launches the purchase flow with those details, and the listener passes
 * each returned purchase to handlePurchase. handlePurchase sets the subscribed flag and
 * acknowledges a bought purchase. Every way out of the screen, including cancel, forward and a
 * finished purchase, starts ChooseModActivity and finishes this one.
 */
package com.mibero

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams

class BuySubscriptionActivity : AppCompatActivity() {

    private lateinit var billingClient: BillingClient
    /**
     * Stays null until the details query succeeds. The buy button reads it to choose between
     * launching the flow and leaving with an error toast.
     */
    private var skuDetails: SkuDetails? = null

    /**
     * Only an OK result with a non-null list is acted on. A cancel or any other error falls into
     * the empty branches, so the user stays on this screen.
     */
    private val purchaseUpdateListener = PurchasesUpdatedListener { billingResult, list ->

        Log.d(TAG, "billingResult responseCode: ${billingResult.responseCode}")
        Log.d(TAG, "billingResult debugMessage: ${billingResult.debugMessage}")

        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && list != null) {
            for (purchase in list) handlePurchase(purchase)
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // User canceled
        } else {
            // Other error
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_buy)

        findViewById<ImageView>(R.id.forward).setOnClickListener {
            startChooseModActivity()
        }

        findViewById<TextView>(R.id.tvCancel).setOnClickListener {
            startChooseModActivity()
        }

        findViewById<Button>(R.id.buyBtn).setOnClickListener {
            // A tap before the details arrive, or after the query failed, leaves the screen
            // instead of retrying the query.
            if (skuDetails == null) {
                Toast.makeText(applicationContext, getString(R.string.sub_error), Toast.LENGTH_SHORT)
                    .show()
                startChooseModActivity()
                return@setOnClickListener
            }

            skuDetails?.let { details ->
                val billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(details).build()
                billingClient.launchBillingFlow(this, billingFlowParams)
            }
        }

        // The listeners are wired before billing connects, so a tap that comes in early meets the
        // null check above.
        setupBillingClient()

    }

    private fun setupBillingClient() {
        billingClient =
            BillingClient.newBuilder(this).setListener(purchaseUpdateListener).enablePendingPurchases()
                .build()
        startConnection()
    }

    private fun startConnection() {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                val responseCode = billingResult.responseCode
                Log.d(TAG, "onBillingSetupFinished: response code is $responseCode")
                // Any code other than OK stops here, which leaves skuDetails null.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Setup Billing Done")
                    queryAvailableSubscriptions()
                }
            }

            override fun onBillingServiceDisconnected() {
                Log.d(TAG, "Billing Service Disconnected")
                // Reconnects at once on each disconnect. A reconnect that succeeds reaches
                // onBillingSetupFinished again and repeats the query.
                startConnection()
            }
        })
    }

    private fun queryAvailableSubscriptions() {
        val skuList: MutableList<String> = ArrayList()
        skuList.add(SKU_ID)
        val params = SkuDetailsParams.newBuilder()
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        billingClient.querySkuDetailsAsync(
            params.build()
        ) { billingResult, skuDetailsList ->
            val responseCode = billingResult.responseCode
            val debugMessage = billingResult.debugMessage
            Log.d(TAG, "queryAvailableSubscriptions: response code is $responseCode")
            Log.d(TAG, "queryAvailableSubscriptions: debug message is $debugMessage")
            Log.d(TAG, "queryAvailableSubscriptions: $skuDetailsList")
            if (responseCode == BillingClient.BillingResponseCode.OK && !skuDetailsList.isNullOrEmpty()) {
                // updateUI overwrites skuDetails and both texts for each entry, so the last entry
                // in the list is the one the buy button uses.
                for (skuDetails in skuDetailsList) {
                    Log.v(TAG, "skuDetailsList : $skuDetailsList")
                    updateUI(skuDetails)
                }
            }
        }
    }

    private fun updateUI(skuDetails: SkuDetails?) {
        Log.d(TAG, "updateUI")
        // A null argument changes nothing. Otherwise the store's price string fills the
        // placeholder in both string resources.
        if (skuDetails != null) {
            this.skuDetails = skuDetails
            findViewById<TextView>(R.id.description).text =
                getString(R.string.text_buy_description, skuDetails.price)
            findViewById<TextView>(R.id.description2).text =
                getString(R.string.text_buy_description_small, skuDetails.price)
        }
    }

    private fun handlePurchase(purchase: Purchase) {
        Log.d(TAG, "handlePurchase: $purchase")
        // Only PURCHASED sets the flag and acknowledges. A pending purchase still reaches
        // turnOffAds and leaves the screen with the flag unset.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
            SplashActivity.setSubscribed(true)
            // A purchase that is already acknowledged is skipped. The flag is set before the
            // acknowledgement completes, and its result is only logged.
            if (!purchase.isAcknowledged) {
                val acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken)
                        .build()
                billingClient.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                    val responseCode = billingResult.responseCode
                    val debugMessage = billingResult.debugMessage
                    Log.d(TAG, "handlePurchase: acknowledge response code is $responseCode")
                    Log.d(TAG, "handlePurchase: acknowledge debugMessage is $debugMessage")
                }
            }
        }
        turnOffAds()
    }

    /**
     * Its only effect is leaving for ChooseModActivity, which reads the subscribed flag in its
     * onCreate.
     */
    private fun turnOffAds() {
        startChooseModActivity()
    }

    private fun startChooseModActivity() {
        startActivity(Intent(this@BuySubscriptionActivity, ChooseModActivity::class.java))
        // Finishing removes this screen from the back stack, so back from the next screen does not
        // return here.
        finish()
    }

    companion object {
        private const val TAG = "TAG_INAPP"
    }
}
