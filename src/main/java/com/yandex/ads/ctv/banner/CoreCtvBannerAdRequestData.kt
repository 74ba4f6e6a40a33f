/*
 * Ad request parameters handed to the loader; only adUnitId is required, and every targeting and
 * theme field defaults to null.
 */
package com.yandex.ads.ctv.banner

import android.location.Location

import com.yandex.mobile.ads.common.AdTheme

class CoreCtvBannerAdRequestData(
    val adUnitId: String,
    val contextQuery: String? = null,
    val contextTags: List<String>? = null,
    val age: String? = null,
    val gender: String? = null,
    val location: Location? = null,
    val parameters: Map<String, String>? = null,
    val biddingData: String? = null,
    val preferredTheme: AdTheme? = null,
)
