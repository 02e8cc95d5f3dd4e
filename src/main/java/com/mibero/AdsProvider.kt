package com.mibero

import android.app.Activity
import android.content.Context
import android.view.ViewGroup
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

    private lateinit var mAdView: AdaptiveBannerAdPresenter

    fun initAdView(context: Context, adSize: AdSize, adViewContainer: ViewGroup) {
        mAdView = AdaptiveBannerAdPresenter(context, adSize)
        mAdView.addViewToViewContainer(adViewContainer)
        loadAdView()
    }

    fun loadAdView() {
        mAdView.loadAdView(adRequest)
    }

    //Interstitial
    private lateinit var mInterstitialAd: InterstitialAdPresenter

    fun isInterstitialLoaded(): Boolean = mInterstitialAd.isLoaded()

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
