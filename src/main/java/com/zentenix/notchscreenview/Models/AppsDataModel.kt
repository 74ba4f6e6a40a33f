/*
 * Holds an app's package, name and optional icon, all mutable.
 */
package com.zentenix.notchscreenview.Models

import android.graphics.drawable.Drawable

data class AppsDataModel(
    var packageName:String,
    var appName:String,
    var appIcon: Drawable?,
)
