package com.mibero

import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class SkuDescriptionFlow(private val flow: Flow<SkuDetails>) : Flow<String> {

    override suspend fun collect(collector: FlowCollector<String>) {
        val delegateCollector = SkuDescriptionFlowCollector(collector, this)
        flow.collect(delegateCollector)
    }

}
