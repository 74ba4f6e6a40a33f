/*
 * Request body that sets a device's remaining free AI message count.
 */
package com.zentenix.notchscreenview.aimodule.userdatabase.models

import com.google.gson.annotations.SerializedName

/**
 * Both fields are required, and aiFreeMsgLeft uses the same JSON key as DeviceData.
 */
data class UpdateMsgCountRequest(
    @SerializedName("device_id")
    val deviceId: String,
    
    @SerializedName("ai_free_msg_left")
    val aiFreeMsgLeft: Int
)
