/*
 * Request body sent to register a device, with snake_case JSON keys.
 */
package com.zentenix.notchscreenview.aimodule.userdatabase.models

import com.google.gson.annotations.SerializedName

/**
 * Only deviceId is required; createdAt defaults to an empty string rather than null.
 */
data class DeviceRegistrationRequest(

    @SerializedName("device_id")
    val deviceId: String,

    @SerializedName("country")
    val country: String? = null,

    @SerializedName("country_name")
    val countryName: String? = null,

    @SerializedName("created_at")
    val createdAt: String? = "",
)
