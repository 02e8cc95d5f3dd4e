package com.mibero

import android.content.Intent
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.ads.AdSize
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class MainActivity : AppCompatActivity() {

    // Number of the interstitial ad unit used by this screen
    private val interIdNumber = 2

    /**
     * Width is turned from pixels into density-independent units, e.g. 1080 px at density 2.625
     * gives 411.
     */
    private fun getAdSize(): AdSize {
        // Determine the screen width (less decorations) to use for the ad width.
        val display = windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density

        var adWidthPixels = findViewById<FrameLayout>(R.id.adViewContainer).width.toFloat()

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        updateUI()

        findViewById<ImageView>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.forward).setOnClickListener {
            showNextScreen()
        }

        findViewById<Button>(R.id.nextBtn).setOnClickListener {
            showNextScreen()
        }

        // Subscribed users get no interstitial or banner at all.
        if (!SplashActivity.isSubscribed()) {
            AdsProvider.initInterstitial(this, interIdNumber)
            AdsProvider.initAdView(this, getAdSize(), findViewById(R.id.adViewContainer))
        }
    }

    private fun updateUI() {

        val currentMod = getValueFromIntent()

        findViewById<TextView>(R.id.textView2).text =
            getString(R.string.hello_text, getString(Utils.getModName(currentMod)))

        // The furniture mod keeps the layout's default logo; other mods swap in their own
        // drawable.
        if (!currentMod.contains("furniture"))
            findViewById<ImageView>(R.id.logo)
                .setImageDrawable(resources.getDrawable(Utils.getModDrawable(currentMod)))
    }

    private fun showNextScreen() {

        val currentMod = getValueFromIntent()

        val intent = Intent(this, InformationActivity::class.java)
        intent.putExtra(CURRENT_MOD_KEY, currentMod)

        if (!SplashActivity.isSubscribed()) {

            // The progress overlay shows and the main layout is disabled until the next screen
            // starts, so repeated taps during the wait are blocked.
            findViewById<ConstraintLayout>(R.id.constraintForProgress).visibility = View.VISIBLE
            findViewById<ConstraintLayout>(R.id.constraint).isEnabled = false

            if (AdsProvider.isInterstitialLoaded()) {
                // Starting the activity first means the interstitial is shown over the next screen
                // rather than this one.
                startActivity(intent)
                AdsProvider.showInterstitial(this)
                findViewById<ConstraintLayout>(R.id.constraintForProgress).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.constraint).isEnabled = true
            } else {
                lifecycleScope.launch(Dispatchers.Main) {
                    AdsProvider.loadInterstitial(this@MainActivity, interIdNumber)
                    // Gives the ad a fixed three seconds to load; if it isn't ready by then
                    // showInterstitial shows nothing and navigation still goes ahead.
                    delay(3000)
                    AdsProvider.showInterstitial(this@MainActivity)
                    // Here the ad is shown before navigation, the reverse of the loaded branch
                    // above.
                    startActivity(intent)
                    findViewById<ConstraintLayout>(R.id.constraintForProgress).visibility =
                        View.GONE
                    findViewById<ConstraintLayout>(R.id.constraint).isEnabled = true
                }
            }
        } else {
            startActivity(intent)
        }
    }

    private fun getValueFromIntent(): String {
        return when (val currentModValue = intent.getStringExtra(CURRENT_MOD_KEY)) {
            // With no extra in the intent, the furniture mod is used.
            null -> CURRENT_MOD_DEFAULT_VALUE
            else -> currentModValue
        }
    }
}
