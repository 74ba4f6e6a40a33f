/*
 * Call history list rows: either a date Header or a Call with its missed-call count.
 */
package com.zentenix.notchscreenview.modelcall

sealed class CallHistoryItem {
    data class Header(val date: String) : CallHistoryItem()
    data class CallItem(
        val call: Call,
        val missedCallCount: Int
    ) : CallHistoryItem()
}
