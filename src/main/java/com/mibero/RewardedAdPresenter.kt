/*
 * Loads and shows one rewarded ad at a time through the mobile ads SDK. loadRewarded starts a load
 * whose callback stores the ad, attaches the full-screen callback and records whether a failure
 * was a network error. showRewarded plays the stored ad if there is one, and the full-screen
 * callback drops it as it shows, so another load is needed before the next show. isLoaded and
 * isNetworkError only read that state, which only the SDK callbacks change.
 */
package com.mibero

import android.app.Activity
import android.content.Context
import android.util.Log
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback

/**
 * Holds at most one loaded rewarded ad; isNetworkError reports whether the last load failed for
 * want of a network.
 */
class RewardedAdPresenter {

    private var rewardedAd: RewardedAd? = null
    private var networkError = false

    // REWARDED AD LOAD CALLBACK
    private val rewardedAdLoadCallback = object : RewardedAdLoadCallback() {
        override fun onAdFailedToLoad(adError: LoadAdError) {
            Log.d(TAG_REWARDED, "Ad failed to load: ${adError.message}")
            // Any other failure code clears the flag, so it describes only the latest failed load.
            networkError = adError.code == AdRequest.ERROR_CODE_NETWORK_ERROR
            rewardedAd = null
        }

        override fun onAdLoaded(ad: RewardedAd) {
            Log.d(TAG_REWARDED, "Ad was loaded.")
            // A later success clears an earlier network error.
            networkError = false
            // Needed so that showing the ad clears rewardedAd below; without it a shown ad would
            // still count as loaded.
            ad.fullScreenContentCallback = fullScreenContentCallback
            rewardedAd = ad
        }
    }

    // REWARDED AD FULL SCREEN CONTENT CALLBACK
    private val fullScreenContentCallback = object : FullScreenContentCallback() {
        override fun onAdDismissedFullScreenContent() {
            Log.d(TAG_REWARDED, "Ad was dismissed.")
        }

        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
            Log.d(TAG_REWARDED, "Ad failed to show.")
        }

        override fun onAdShowedFullScreenContent() {
            Log.d(TAG_REWARDED, "Ad showed fullscreen content.")
            // Dropped as soon as it shows, so the same ad is never shown twice.
            rewardedAd = null
        }
    }

    fun isNetworkError() = networkError

    fun isLoaded() = rewardedAd != null

    fun loadRewarded(context: Context, adRequest: AdRequest) {
        RewardedAd.load(context, AD_ID_REWARDED, adRequest, rewardedAdLoadCallback)
    }

    fun showRewarded(activityContext: Activity, onUserEarnedRewardListener: OnUserEarnedRewardListener) {
        if (rewardedAd != null) {
            // The reward reaches only the given listener; this class does not record it.
            rewardedAd?.show(activityContext, onUserEarnedRewardListener)
        } else {
            Log.d(TAG_REWARDED, "The rewarded ad wasn't ready yet.")
        }
    }
}
