/*
 * Walks the screens from the mod list to the download screen with Robolectric, checking that each
 * step hands on the mod name in its intent. Ads come from the stub. A test that sets
 * AdLoads.failWith leaves it set, so those screens must go on without any ad.
 */
package com.mibero

import android.app.DialogFragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.ads.AdLoads
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** From choosing a mod to its download screen, as a user without the subscription unless said. */
@RunWith(RobolectricTestRunner::class)
class ModPathTest : AppTest() {

    /**
     * The mod cards that ChooseModActivity hides unless SplashActivity's subscription flag is set.
     */
    private val vipMods = listOf(R.id.mod6, R.id.mod7, R.id.mod8, R.id.mod9)

    @Test
    fun chooseModShowsTheVipModsToSubscribersOnlyAndOpensTheTappedMod() {
        val screen = open(ChooseModActivity::class.java)
        vipMods.forEach { assertEquals(View.GONE, screen.findViewById<View>(it).visibility) }
        screen.findViewById<View>(R.id.mod3).performClick()
        screen.assertOpened(MainActivity::class.java, "sonic.zip")

        SplashActivity.setSubscribed(true)
        val vip = open(ChooseModActivity::class.java)
        vipMods.forEach { assertEquals(View.VISIBLE, vip.findViewById<View>(it).visibility) }
    }

    @Test
    fun modIntroShowsTheModAndGoesOnThroughTheInterstitial() {
        val screen = open(MainActivity::class.java, "animal.zip")
        assertEquals(
            screen.getString(R.string.hello_text, screen.getString(R.string.mod_animal)),
            screen.findViewById<TextView>(R.id.textView2).text.toString()
        )
        val logo = screen.findViewById<ImageView>(R.id.logo).drawable
        // Compared by the resource id Robolectric recorded when creating the drawable, since
        // drawables are not compared by content.
        assertEquals(R.drawable.mod_animal, shadowOf(logo).createdFromResId)
        assertEquals("the banner shows", View.VISIBLE, screen.findViewById<View>(R.id.adViewContainer).visibility)

        // The interstitial loaded while open idled. Tapping next shows it, and the stub reports
        // shown and dismissed at once, so the next screen opens during the click.
        assertTrue(AdsProvider.isInterstitialLoaded())
        screen.findViewById<View>(R.id.nextBtn).performClick()
        screen.assertOpened(InformationActivity::class.java, "animal.zip")
        assertFalse("the ad is shown and dropped", AdsProvider.isInterstitialLoaded())
    }

    @Test
    fun modIntroWithoutAnAdWaitsUnderTheOverlayThenGoesOn() {
        // Every load fails for the whole test, since failWith is never reset.
        AdLoads.failWith = 3
        val screen = open(MainActivity::class.java, "animal.zip")
        val overlay = screen.findViewById<View>(R.id.constraintForProgress)
        screen.findViewById<View>(R.id.nextBtn).performClick()
        assertEquals(View.VISIBLE, overlay.visibility)
        // Nothing opens yet: the screen waits for an ad under the overlay.
        assertNull(shadowOf(screen).nextStartedActivity)

        // After three idled seconds the screen gives up on the ad and goes on without it.
        idle(3)
        screen.assertOpened(InformationActivity::class.java, "animal.zip")
        assertEquals(View.GONE, overlay.visibility)
    }

    @Test
    fun informationShowsTheRateMeDialogAndLeadsToTheRequirements() {
        val screen = open(InformationActivity::class.java, "lucky.zip")
        // Found by the tag the dialog is shown under; it must already be showing when the screen
        // opens.
        val rateMe = screen.fragmentManager.findFragmentByTag("plain-dialog") as DialogFragment
        assertTrue(rateMe.dialog.isShowing)

        screen.findViewById<View>(R.id.nextBtn).performClick()
        screen.assertOpened(RequirementsActivity::class.java, "lucky.zip")
    }

    @Test
    fun requirementsLeadToTheDownloadOfTheSameMod() {
        val screen = open(RequirementsActivity::class.java, "ladybug.zip")
        screen.findViewById<View>(R.id.nextBtn).performClick()
        screen.assertOpened(DownloadModActivity::class.java, "ladybug.zip")
    }
}
