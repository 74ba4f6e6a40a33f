/*
 * Registration reply: a success flag, status code and message, plus an optional bearer token and
 * device record.
 */
package com.zentenix.notchscreenview.aimodule.userdatabase.models

import com.google.gson.annotations.SerializedName

/**
 * authorization and data are both nullable, so callers must check them even when success is true.
 */
data class DeviceRegistrationResponse(
    @SerializedName("success")
    val success: Boolean,

    @SerializedName("status_code")
    val statusCode: Int,

    @SerializedName("message")
    val message: String?,

    @SerializedName("fetched_at")
    val fetchedAt: String? = null,

    @SerializedName("authorization")
    val authorization: Authorization?,

    @SerializedName("data")
    val data: DeviceData?
)
