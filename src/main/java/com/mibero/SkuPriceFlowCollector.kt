/*
 * Forwards the price string of each non-null SkuDetails to the wrapped collector and skips null
 * values without emitting.
 */
package com.mibero

import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.flow.FlowCollector

internal class SkuPriceFlowCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<SkuDetails?> {

    override suspend fun emit(skuDetails: SkuDetails?) {
        val price: String = skuDetails?.price ?: return

        collector.emit(price)

    }

}
