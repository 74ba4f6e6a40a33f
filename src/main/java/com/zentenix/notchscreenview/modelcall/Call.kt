/*
 * Holds one call log entry; c_id falls back to 0 when omitted.
 */
package com.zentenix.notchscreenview.modelcall

data class Call(
    val c_id: Int = 0,
    val c_status: String,
    val c_number: String,
    val c_name: String,
    val c_time: String,
    val c_duration: String

)
