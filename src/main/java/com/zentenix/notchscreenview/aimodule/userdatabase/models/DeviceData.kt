/*
 * Holds a device's record as read from JSON: its ID, country, creation time, remaining free AI
 * messages and two lists of premium plan details.
 */
package com.zentenix.notchscreenview.aimodule.userdatabase.models

import com.google.gson.annotations.SerializedName

/**
 * Every field is nullable, and createdAt is a Long here while the registration request sends
 * created_at as a String.
 */
data class DeviceData(
    @SerializedName("device_id")
    val deviceId: String?,

    @SerializedName("country")
    val country: String? = null,

    @SerializedName("country_name")
    val countryName: String? = null,

    @SerializedName("created_at")
    val createdAt: Long?,

    @SerializedName("app_active_premium")
    val appActivePremium: ArrayList<PremiumPlanDetails>? = null,

    @SerializedName("ai_free_msg_left")
    val aiFreeMsgLeft: Int? = null,

    @SerializedName("ai_active_premium")
    val aiActivePremium: ArrayList<PremiumPlanDetails>? = null,
)
