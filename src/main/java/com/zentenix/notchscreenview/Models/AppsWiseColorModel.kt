/*
 * Holds an app's package, name and optional icon, plus a read-only nullable dominant color.
 */
package com.zentenix.notchscreenview.Models

import android.graphics.drawable.Drawable

data class AppsWiseColorModel(
    var appPackageName : String,
    var appName:String,
    var iconApp: Drawable?,
    val dominantColor:Int?
)
