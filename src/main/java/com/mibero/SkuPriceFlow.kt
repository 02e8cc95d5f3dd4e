/*
 * Maps a flow of SkuDetails to their formatted price strings by collecting through a
 * SkuPriceFlowCollector wrapper.
 */
package com.mibero

import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SkuPriceFlow(private val flow: Flow<SkuDetails>) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        flow.collect(SkuPriceFlowCollector(collector))
    }

}
