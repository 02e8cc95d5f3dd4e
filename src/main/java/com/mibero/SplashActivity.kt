/*
 * Opens a billing client, polls every 100 ms for up to 3000 ms until it connects, and stores
 * whether the user holds the subscription in a process-wide flag. It then opens the mod list for
 * subscribers or the subscription offer otherwise, and finishes itself.
 */
package com.mibero

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val billingClient = MyBillingClient(this)

        lifecycleScope.launch(Dispatchers.Main) {
            // Waits at most three seconds for the billing connection; without it the user is
            // taken as not subscribed.
            var waited = 0
            while (!billingClient.isConnected() && waited < 3000) {
                delay(100)
                waited += 100
            }
            setSubscribed(billingClient.isConnected() && billingClient.isUserHasSubscription())

            val nextScreen =
                if (isSubscribed()) ChooseModActivity::class.java else BuySubscriptionActivity::class.java
            startActivity(Intent(this@SplashActivity, nextScreen))
            finish()
        }
    }

    companion object {
        /**
         * Kept in the companion, so it outlives this activity and holds for the rest of the
         * process until set again.
         */
        private var subscribed = false

        fun isSubscribed(): Boolean = subscribed

        fun setSubscribed(value: Boolean) {
            subscribed = value
        }
    }
}
