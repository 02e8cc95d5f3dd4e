/*
 * Forwards the description of each non-null SkuDetails to the wrapped collector, while null
 * details are dropped without emitting anything.
 */
package com.mibero

import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.flow.FlowCollector

internal class SkuDescriptionFlowCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<SkuDetails?> {

    override suspend fun emit(skuDetails: SkuDetails?) {
        val description: String = skuDetails?.description ?: return

        collector.emit(description)
    }

}
