/*
 * A single row type wrapping a Call with its missed-call count.
 */
package com.zentenix.notchscreenview.modelcall

sealed class CallAllHistoryItem {
    data class CallAllItem(val call: Call, val missedCount: Int) : CallAllHistoryItem()
}
