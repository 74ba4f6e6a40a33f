/*
 * Load outcome: Success wraps the loaded banner ad, and Failure wraps a CoreCtvAdLoadError.
 */
package com.yandex.ads.ctv.banner

sealed class CoreCtvBannerAdLoadResult {
    class Success(
        val value: CoreCtvBannerAd
    ) : CoreCtvBannerAdLoadResult()
    class Failure(
        val error: CoreCtvAdLoadError,
    ) : CoreCtvBannerAdLoadResult()
}
