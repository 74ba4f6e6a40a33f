package com.yandex.ads.ctv.showcase

import android.location.Location

import com.yandex.mobile.ads.common.AdTheme

/**
 * The [CoreCtvShowcaseAdRequestData] provides the logic required for loading Ctv showcase ads.
 *
 * @constructor
 *
 * @param adUnitId
 * The ad unit ID.
 *
 * @param contextQuery
 * The context that the ad should display on.
 *
 * @param contextTags
 * The list of ad tags that would reflect page content.
 *
 * @param age
 * The age of the user.
 *
 * @param gender
 * The gender of the user.
 *
 * @param location
 * The location of the user.
 *
 * @param parameters
 * The additional targeting parameters for the loading ads in the format "Name: Value".
 * The parameter values are strings.
 * For example: "beta: true", "minPercent: 50".
 *
 * @param biddingData
 * The data from bidding pretargeting.
 *
 * @param preferredTheme
 * Set user theme different from the system theme to get the ad that matches this theme if possible.
 */
class CoreCtvShowcaseAdRequestData(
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
