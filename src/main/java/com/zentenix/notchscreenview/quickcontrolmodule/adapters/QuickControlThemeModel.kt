/*
 * Quick-control theme colors as ARGB ints; defaults give white text and tints over a black notch,
 * and only notchBackColor can be reassigned.
 */
package com.zentenix.notchscreenview.quickcontrolmodule.adapters

import android.graphics.Color
import androidx.annotation.Keep

@Keep
data class QuickControlThemeModel(
    val isDefaultTheme: Boolean = false,
    val textColor: Int = Color.WHITE,
    val cacheContrasColor: Int = 0,
    val bgIconTintColor: Int = Color.WHITE,
    val iconTint: Int = Color.WHITE,
    var notchBackColor: Int = Color.BLACK,
)
