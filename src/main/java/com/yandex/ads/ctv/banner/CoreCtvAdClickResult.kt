/*
 * Click outcome: either a Success singleton or a Failure with a reason and a message.
 */
package com.yandex.ads.ctv.banner

sealed class CoreCtvAdClickResult {
    object Success : CoreCtvAdClickResult()

    class Failure(
        val reason: CoreCtvAdClickFailureReason,
        val message: String,
    ) : CoreCtvAdClickResult()
}
