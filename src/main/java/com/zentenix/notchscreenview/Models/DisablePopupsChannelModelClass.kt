/*
 * Like DefaultDisablePopupsModelClass, except that channelsId can be reassigned to another list.
 */
package com.zentenix.notchscreenview.Models

data class DisablePopupsChannelModelClass(
    val packageName: String,
    var channelsId: ArrayList<String>,
    val channelsName: ArrayList<String>,
    val importance: ArrayList<Int>
)
