/*
 * Checks how the launch screen routes the user, using the billing stub. An empty store leads to
 * the subscription offer, and a held subscription purchase leads to the mod list and sets the
 * subscription flag.
 */
package com.mibero

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PlayStore
import com.android.billingclient.api.Purchase
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The launch: also the README's start command. */
@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {

    @Test
    fun launchOpensTheOfferForAnUnpaidUserAndTheModsForASubscriber() {
        // Idling three seconds covers the splash's longest connection wait.
        open(SplashActivity::class.java).also { idle(3) }.assertOpened(BuySubscriptionActivity::class.java)
        assertFalse(SplashActivity.isSubscribed())

        PlayStore.purchases += Purchase(SKU_ID, BillingClient.SkuType.SUBS, "held")
        open(SplashActivity::class.java).also { idle(3) }.assertOpened(ChooseModActivity::class.java)
        assertTrue(SplashActivity.isSubscribed())
    }
}
