/*
 * Passes the title of each non-null SkuDetails downstream, while a null SkuDetails returns early
 * so nothing is emitted.
 */
package com.mibero

import com.android.billingclient.api.SkuDetails
import kotlinx.coroutines.flow.FlowCollector

internal class SkuTitleFlowCollector(
    private val collector: FlowCollector<String>
) : FlowCollector<SkuDetails?> {

    override suspend fun emit(skuDetails: SkuDetails?) {
        val title: String = skuDetails?.title ?: return

        collector.emit(title)

    }

}
