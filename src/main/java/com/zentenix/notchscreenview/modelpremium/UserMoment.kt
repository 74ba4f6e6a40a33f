package com.zentenix.notchscreenview.modelpremium

/**
 * Because userImage is typed Any, callers must check its type before using it.
 */
data class UserMoment (
    val userName: String,
    val userImage: Any,
    val countryName: String
) {
    // The names the premium screen's moment slots read.
    val name: String get() = userName
    val country: String get() = countryName
    val imageRes: Int get() = userImage as Int
}
