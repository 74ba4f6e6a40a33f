/*
 * Holds the outcome of one showcase ad load: either the loaded ad or its load error.
 */
package com.yandex.ads.ctv.showcase

import com.yandex.ads.ctv.banner.CoreCtvAdLoadError

sealed class CoreCtvShowcaseAdLoadResult {
    class Success(val value: CoreCtvShowcaseAd) : CoreCtvShowcaseAdLoadResult()
    class Failure(val error: CoreCtvAdLoadError) : CoreCtvShowcaseAdLoadResult()
}
