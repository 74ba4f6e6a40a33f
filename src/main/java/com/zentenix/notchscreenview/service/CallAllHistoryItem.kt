/*
 * Pairs one call record with its missed-call count for a history list.
 */
package com.zentenix.notchscreenview.service

import app.callhistory.CallRecord

sealed class CallAllHistoryItem {
    data class CallAllItem(
        val call: CallRecord,
        val missedCount: Int
    ) : CallAllHistoryItem()
}
