/*
 * Holds an optional file, drawable resource ID or text, each defaulting to null.
 */
package com.zentenix.notchscreenview.Models

import java.io.File

data class BluetoothCustomData(
    val file: File? = null,
    val drawableRes: Int? = null,
    val customText: String? = null
)
