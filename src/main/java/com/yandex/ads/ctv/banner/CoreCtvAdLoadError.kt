/*
 * Load error: numeric code, description, display message and an optional ad unit id.
 */
package com.yandex.ads.ctv.banner

class CoreCtvAdLoadError(
    val code: Int,
    val description: String,
    val displayMessage: String,
    val adUnitId: String? = null,
)
