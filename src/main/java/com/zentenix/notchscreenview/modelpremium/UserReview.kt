/*
 * Review entry holding the reviewer's name, country and comment, plus two integer image
 * references.
 */
package com.zentenix.notchscreenview.modelpremium

data class UserReview (
    val userName: String,
    val userImage: Int,
    val countryName: String,
    val comment: String,
    val otherImage: Int
)
