/*
 * Carries the bearer token read from the "bearer_token" JSON key; it may be null.
 */
package com.zentenix.notchscreenview.aimodule.userdatabase.models

import com.google.gson.annotations.SerializedName

data class Authorization(
    @SerializedName("bearer_token")
    val bearerToken: String?
)
