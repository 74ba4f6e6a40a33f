/*
 * Per-user history rows: a date Header or a Call item whose missedCallCount defaults to 0.
 */
package com.zentenix.notchscreenview.modelcall

sealed class CallUserHistoryItem {
    data class Header(val date: String) : CallUserHistoryItem()
    data class CallItem(
        val call: Call,
        val missedCallCount: Int = 0
    ) : CallUserHistoryItem()
}
