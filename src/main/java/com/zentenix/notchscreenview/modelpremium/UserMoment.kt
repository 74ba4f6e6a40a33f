package com.zentenix.notchscreenview.modelpremium

/**
 * Because userImage is typed Any, callers must check its type before using it.
 */
data class UserMoment (
    val userName: String,
    val userImage: Any,
    val countryName: String
)
