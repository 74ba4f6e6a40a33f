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
    var update: AnimationController? = null,
    /**
     * Layout of the charging notch (CustomNotchChargingView): 1 a fill bar with the background and
     * character Lottie layers, 2 a charge container with the character, 3 an icon with text.
     */
    val version: Int = 1,
    /** Variant within the version: the container style for 2, icon (2) or text (1) for 3. */
    val subVersion: Int = 1,
    /** Fill color of the version 2 container; null keeps the container's own. */
    val gradient: Int? = null,
    /** Battery icon shown by version 3, subVersion 2. */
    val batteryIconRes: Int? = null
) {
    val id: Int get() = number
    val characterAnimation: String? get() = character
    val backgroundAnimation: String? get() = background
    /** Width of the character per unit of height. */
    val aspectRatio: Float get() = dimension
    val scale: Float get() = scaleY
}
