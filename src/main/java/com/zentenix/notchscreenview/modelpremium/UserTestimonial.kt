/*
 * Testimonial entry holding a video string, a thumbnail URL, and a country name and code.
 */
package com.zentenix.notchscreenview.modelpremium

data class UserTestimonial (
    val userName: String,
    val userVideo: String,
    val countryName: String,
    val countryCode: String,
    val thumbnailUrl: String
)
