/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), whose ad service can't be
 * reached here. Every load succeeds with a blank ad, delivered later through the main looper as a
 * real load is; showing a full-screen ad reports shown, then dismissed. Only a test's own call,
 * setting AdLoads.failWith, makes the loads fail instead. Only the members that the app calls.
 */
package com.google.android.gms.ads

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import com.google.android.gms.ads.rewarded.RewardItem

/** How the stand-in answers loads. */
object AdLoads {
    /** Null: loads succeed; otherwise they fail with this error code. Set only by tests. */
    @JvmStatic
    var failWith: Int? = null

    internal fun <T> load(callback: AdLoadCallback<T>, ad: () -> T) {
        val code = failWith
        Handler(Looper.getMainLooper()).post {
            if (code == null) callback.onAdLoaded(ad())
            else callback.onAdFailedToLoad(LoadAdError(code, "No ad: error code $code"))
        }
    }
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }

    companion object {
        const val ERROR_CODE_NETWORK_ERROR = 2
    }
}

class AdSize(val width: Int, val height: Int) {
    companion object {
        /**
         * Height is fixed at 50 here, while the real SDK picks an adaptive height for the device.
         */
        @JvmStatic
        fun getCurrentOrientationAnchoredAdaptiveBannerAdSize(context: Context, width: Int) =
            AdSize(width, 50)
    }
}

/** A banner: blank, and as high as its size once its load has come through. */
class AdView(context: Context) : View(context) {
    var adUnitId: String? = null
    private var size = AdSize(0, 0)
    private var loaded = false

    fun setAdSize(adSize: AdSize) {
        size = adSize
    }

    fun loadAd(adRequest: AdRequest) = AdLoads.load(object : AdLoadCallback<Unit>() {
        override fun onAdLoaded(ad: Unit) {
            loaded = true
            requestLayout()
        }
    }) {}

    fun destroy() {
        loaded = false
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) = setMeasuredDimension(
        getDefaultSize(0, widthMeasureSpec),
        if (loaded) (size.height * resources.displayMetrics.density).toInt() else 0
    )
}

open class AdError(val code: Int, val message: String)

class LoadAdError(code: Int, message: String) : AdError(code, message)

abstract class AdLoadCallback<T> {
    open fun onAdLoaded(ad: T) {}
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

abstract class FullScreenContentCallback {
    open fun onAdDismissedFullScreenContent() {}
    open fun onAdFailedToShowFullScreenContent(adError: AdError) {}
    open fun onAdShowedFullScreenContent() {}
}

fun interface OnUserEarnedRewardListener {
    fun onUserEarnedReward(rewardItem: RewardItem)
}
