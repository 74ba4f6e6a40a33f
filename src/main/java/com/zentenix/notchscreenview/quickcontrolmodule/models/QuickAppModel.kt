/*
 * Quick-app entry with a fixed name and package; the editor flag, edit icon and drawable icon are
 * mutable, defaulting to off or null.
 */
package com.zentenix.notchscreenview.quickcontrolmodule.models

import android.graphics.drawable.Drawable

data class QuickAppModel(
    val appName: String,
    val packageName: String,
    var isQuickAppEditor: Boolean = false,
    var subAppEditIcon: Any? = null,
    var appIcon:Drawable? = null
)
