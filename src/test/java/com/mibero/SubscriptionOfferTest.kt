/*
 * Tests the subscription offer screen against the billing stub. With no product it reports an
 * error and moves on. With a product in PlayStore it shows the price, and when the stub is set to
 * buy, it acknowledges the purchase and unlocks the VIP mods.
 */
package com.mibero

import android.view.View
import android.widget.TextView
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PlayStore
import com.android.billingclient.api.SkuDetails
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class SubscriptionOfferTest : AppTest() {

    @Test
    fun buyWithNoProductInTheStoreSaysSoAndGoesOnToTheMods() {
        val screen = open(BuySubscriptionActivity::class.java)
        screen.findViewById<View>(R.id.buyBtn).performClick()
        assertEquals(screen.getString(R.string.sub_error), ShadowToast.getTextOfLatestToast())
        screen.assertOpened(ChooseModActivity::class.java)
    }

    @Test
    fun buyingTheSubscriptionShowsItsPriceAndUnlocksTheVipMods() {
        // The product must match SKU_ID and the subs type, since the stub's query filters on both.
        PlayStore.products += SkuDetails(SKU_ID, BillingClient.SkuType.SUBS, "Premium", "$1.99", "VIP mods")
        val screen = open(BuySubscriptionActivity::class.java)
        assertEquals(
            screen.getString(R.string.text_buy_description, "$1.99"),
            screen.findViewById<TextView>(R.id.description).text.toString()
        )
        assertEquals(
            screen.getString(R.string.text_buy_description_small, "$1.99"),
            screen.findViewById<TextView>(R.id.description2).text.toString()
        )

        // Makes the stub's next billing flow record and report a purchase instead of a
        // cancellation.
        PlayStore.buysNextFlow = true
        screen.findViewById<View>(R.id.buyBtn).performClick()
        // Runs the posted purchase update and acknowledgement answers before the checks.
        idle()
        assertTrue(PlayStore.purchases.single().isAcknowledged)
        assertTrue(SplashActivity.isSubscribed())
        // Built from the intent the offer started, so it sees the subscription flag just set.
        val mods = Robolectric.buildActivity(ChooseModActivity::class.java, screen.assertOpened(ChooseModActivity::class.java))
            .setup().get()
        listOf(R.id.mod6, R.id.mod7, R.id.mod8, R.id.mod9)
            .forEach { assertEquals(View.VISIBLE, mods.findViewById<View>(it).visibility) }
    }

    @Test
    fun cancelGoesOnToTheMods() {
        val screen = open(BuySubscriptionActivity::class.java)
        screen.findViewById<View>(R.id.tvCancel).performClick()
        screen.assertOpened(ChooseModActivity::class.java)
    }
}
