/*
 * Shows an info screen for the mod named in the intent, opens a rating dialog each time the
 * activity is created, and passes the same mod string on to RequirementsActivity. For users who
 * are not subscribed, it loads a banner and an interstitial under the index held in interIdNumber,
 * and moving forward goes together with an interstitial. If the interstitial is not ready, it
 * starts a load, waits three seconds, then shows the ad and opens the next screen. Subscribers
 * move forward with no ads.
 */
package com.mibero

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope

import com.androidsx.rateme.RateMeDialog
import com.google.android.gms.ads.AdSize

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class InformationActivity : AppCompatActivity() {
    private val adViewContainer: ViewGroup get() = findViewById(R.id.adViewContainer)
    private val back: ImageView get() = findViewById(R.id.back)
    private val forward: ImageView get() = findViewById(R.id.forward)
    private val nextBtn: Button get() = findViewById(R.id.nextBtn)
    private val icon: ImageView get() = findViewById(R.id.icon)
    private val constraintForProgress: ConstraintLayout get() = findViewById(R.id.constraintForProgress)
    private val constraint: ConstraintLayout get() = findViewById(R.id.constraint)

    /**
     * Passed to both initInterstitial and loadInterstitial, so both calls refer to the same
     * interstitial slot.
     */
    private val interIdNumber = 3

    /**
     * Converts the container width to dp for an adaptive banner, falling back to the screen width
     * while the container still has width 0 before layout.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = adViewContainer.width.toFloat()

        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()

        // Get adaptive ad size and return for setting on the ad view.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
            this,
            adWidth
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_info)

        updateUI()

        // Built and shown every time onCreate runs, using the framework fragmentManager rather
        // than the support one.
        RateMeDialog.Builder(packageName, "")
            .setHeaderBackgroundColor(resources.getColor(R.color.colorPrimary))
            .setBodyBackgroundColor(resources.getColor(R.color.dialogBody))
            .enableFeedbackByEmail("")
            .setRateButtonBackgroundColor(resources.getColor(R.color.dialogButton))
            .build()
            .show(fragmentManager, "plain-dialog")

        back.setOnClickListener { onBackPressed() }
        // The forward arrow and the next button lead to the same navigation and ad handling.
        forward.setOnClickListener { showNextScreen() }
        nextBtn.setOnClickListener { showNextScreen() }


        if (!SplashActivity.isSubscribed()) {
            //init ads
            AdsProvider.initInterstitial(this, interIdNumber)
            val size = getAdSize()
            AdsProvider.initAdView(this, size, adViewContainer)
        }
    }

    private fun updateUI() {
        val currentMod: String = getValueFromIntent()
        //icon
        if (!currentMod.contains("furniture")) { //if it's not furniture mod
            icon.setImageDrawable(resources.getDrawable(Utils.getModDrawable(currentMod)))
        }
    }

    private fun showNextScreen() {
        //go to next screen
        val currentMod = getValueFromIntent()

        // Carries the mod string forward so the requirements screen shows the same mod.
        val i = Intent(this@InformationActivity, RequirementsActivity::class.java)
        i.putExtra(CURRENT_MOD_KEY, currentMod)

        if (!SplashActivity.isSubscribed()) {
            // The overlay is shown and the layout disabled while an ad is shown or loaded; both
            // are reset on each path below.
            constraintForProgress.visibility = View.VISIBLE
            constraint.isEnabled = false
            // With an ad ready, the next activity is started, the ad is shown, and the overlay is
            // removed right away.
            if (AdsProvider.isInterstitialLoaded()) {
                startActivity(i)
                AdsProvider.showInterstitial(this)
                constraintForProgress.visibility = View.GONE
                constraint.isEnabled = true
            } else {
                // Runs on lifecycleScope, so the load, the 3-second wait, the show call and the
                // navigation are all cancelled if the activity is destroyed first.
                lifecycleScope.launch(Dispatchers.Main) {
                    AdsProvider.loadInterstitial(this@InformationActivity, interIdNumber)
                    delay(3000)
                    AdsProvider.showInterstitial(this@InformationActivity)
                    startActivity(i)
                    constraintForProgress.visibility = View.GONE
                    constraint.isEnabled = true
                }
            }
        } else {
            startActivity(i)
        }
    }

    /**
     * Returns the default constant when the extra is missing, so updateUI and showNextScreen
     * always get a non-null mod string.
     */
    private fun getValueFromIntent(): String {
        val value = intent.getStringExtra(CURRENT_MOD_KEY)
        return value ?: CURRENT_MOD_DEFAULT_VALUE
    }
}
