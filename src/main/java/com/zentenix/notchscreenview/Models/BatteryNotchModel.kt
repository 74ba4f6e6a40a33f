package com.zentenix.notchscreenview.Models

import app.keywords.AnimationController

/**
 * Only number, character and background are required; the scales and dimension default to 1f.
 */
data class BatteryNotchModel (
    val number: Int,
    val character: String,
    val background: String,
    val scaleX: Float = 1f,
    val scaleY: Float = 1f,
    var dimension: Float = 1f,
    var selected: Boolean = false,
    var update: AnimationController? = null
)
