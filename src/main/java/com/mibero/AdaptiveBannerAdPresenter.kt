/*
 * Wraps one banner view, sized at construction, for the banner unit id. The caller attaches it to
 * a container, loads it with a request, then destroys it when done.
 */
package com.mibero

import android.content.Context
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView

internal class AdaptiveBannerAdPresenter(context: Context, adSize: AdSize) {

    private val adView: AdView = AdView(context).apply {
        adUnitId = AD_ID_BANNER
        setAdSize(adSize)
    }

    fun addViewToViewContainer(adViewContainer: ViewGroup) {
        adViewContainer.addView(adView)
        // The container is made visible only after the banner is in it.
        adViewContainer.visibility = View.VISIBLE
    }

    fun loadAdView(adRequest: AdRequest) {
        adView.loadAd(adRequest)
    }

    fun destroy() = adView.destroy()

}
