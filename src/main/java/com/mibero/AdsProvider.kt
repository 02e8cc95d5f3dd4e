/*
 * Holds one request, shared by every load, and the current presenter for each ad kind. The
 * rewarded and interstitial presenters are lateinit, so their init method must run before any
 * load, show or status call, or the access throws. The banner presenter is nullable: each
 * initAdView replaces it, and loadAdView does nothing while none is held.
 */
package com.mibero

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.OnUserEarnedRewardListener

object AdsProvider {

    private val adRequest = AdRequest.Builder().build()

    // Rewarded
    private lateinit var mRewardedAd: RewardedAdPresenter

    fun isRewardedNetworkError(): Boolean = mRewardedAd.isNetworkError()

    fun isRewardedLoaded(): Boolean = mRewardedAd.isLoaded()

    fun initRewarded(context: Context) {
        mRewardedAd = RewardedAdPresenter()
        loadRewarded(context)
    }

    fun loadRewarded(context: Context) {
        mRewardedAd.loadRewarded(context, adRequest)
    }

    fun showRewarded(
        activityContext: Activity,
        onUserEarnedRewardListener: OnUserEarnedRewardListener
    ) {
        mRewardedAd.showRewarded(activityContext, onUserEarnedRewardListener)
    }

    // AdaptiveBanner

    private var mAdView: AdaptiveBannerAdPresenter? = null

    /**
     * The banner is attached before its first load. A context that is not a LifecycleOwner gets no
     * destroy observer, so its banner stays held until the next initAdView.
     */
    fun initAdView(context: Context, adSize: AdSize, adViewContainer: ViewGroup) {
        val adView = AdaptiveBannerAdPresenter(context, adSize)
        mAdView = adView
        adView.addViewToViewContainer(adViewContainer)
        loadAdView()
        // The banner goes with its screen: destroyed with it, and no longer held here.
        (context as? LifecycleOwner)?.lifecycle?.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) {
                adView.destroy()
                // The identity check stops an earlier screen's destroy from clearing a newer
                // banner that another initAdView has set.
                if (mAdView === adView) mAdView = null
            }
        })
    }

    fun loadAdView() {
        mAdView?.loadAdView(adRequest)
    }

    //Interstitial
    private lateinit var mInterstitialAd: InterstitialAdPresenter

    fun isInterstitialLoaded(): Boolean = mInterstitialAd.isLoaded()

    /**
     * Calling this again replaces the held presenter. idNumber is only passed on to loadInter.
     */
    fun initInterstitial(context: Context, idNumber: Int) {
        mInterstitialAd = InterstitialAdPresenter()
        loadInterstitial(context, idNumber)
    }

    fun loadInterstitial(context: Context, idNumber: Int) {
        mInterstitialAd.loadInter(context, adRequest, idNumber)
    }

    fun showInterstitial(activityContext: Activity) {
        mInterstitialAd.showInter(activityContext)
    }


}
