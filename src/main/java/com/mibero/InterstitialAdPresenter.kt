package com.mibero

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

/**
 * Holds at most one loaded interstitial; isLoaded reports whether one is waiting to be shown.
 */
class InterstitialAdPresenter {

    private var interAd: InterstitialAd? = null

    // INTER AD LOAD CALLBACK
    private val interstitialAdLoadCallback = object : InterstitialAdLoadCallback() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            Log.d("ADS_INTERSTITIAL", "Ad failed to load: ${adError.message}")

            interAd = null
        }

        override fun onAdLoaded(interstitialAd: InterstitialAd) {
            Log.d("ADS_INTERSTITIAL", "Ad was loaded.")
            // The callback is attached before the ad is stored, so any ad that showInter can reach
            // already reports show and dismiss events.
            interstitialAd.fullScreenContentCallback = fullScreenContentCallback
            interAd = interstitialAd
        }
    }


    // INTER AD FULL SCREEN CONTENT CALLBACK
    private val fullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            Log.d("ADS_INTERSTITIAL", "Ad was dismissed.")
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.d("ADS_INTERSTITIAL", "Ad failed to show.")
        }

        override fun onAdShowedFullScreenContent() {
            Log.d("ADS_INTERSTITIAL", "Ad showed fullscreen content.")
            // Dropped as soon as it shows, so the same ad is never shown twice; a new load is
            // needed afterwards.
            interAd = null
        }
    }

    fun isLoaded() = interAd != null

    fun loadInter(context: Context, adRequest: AdRequest, idNumber: Int) {

        // idNumber is 1-based: idNumber 2 picks idsList[1]. Zero or a number past the list size
        // throws.
        InterstitialAd.load(context, idsList[idNumber - 1], adRequest, interstitialAdLoadCallback)

        // The load is asynchronous, so this only touches an ad left from an earlier load, never
        // the one just requested.
        interAd?.fullScreenContentCallback = fullScreenContentCallback
    }

    fun showInter(activityContext: Activity) {
        if (interAd != null) {
            interAd?.show(activityContext)
        } else {
            Log.d("ADS_INTERSTITIAL", "The interstitial ad wasn't ready yet.")
        }
    }

}
