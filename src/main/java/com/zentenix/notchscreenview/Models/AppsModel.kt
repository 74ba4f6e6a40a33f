/*
 * Has the same three mutable fields as AppsDataModel, with the icon named iconApp.
 */
package com.zentenix.notchscreenview.Models

import android.graphics.drawable.Drawable

data class AppsModel(
    var packageName: String,
    var appName: String,
    var iconApp: Drawable?
)
