/*
 * Bind outcome: either a Success singleton or a Failure with its details.
 */
package com.yandex.ads.ctv.banner

sealed class CoreCtvAdBindingResult {
    object Success : CoreCtvAdBindingResult()

    class Failure(
        val error: CoreCtvAdBindingFailure,
    ) : CoreCtvAdBindingResult()
}
