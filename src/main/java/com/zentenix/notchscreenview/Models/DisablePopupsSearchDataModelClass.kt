/*
 * Holds the same four lists as DisablePopupsAppDataModelClass, but as read-only List properties.
 */
package com.zentenix.notchscreenview.Models

import android.graphics.drawable.Drawable

data class DisablePopupsSearchDataModelClass(val names:List<String>,val icons:List<Drawable>,val packages:List<String>, val expandStates: List<DisablePopupsExpandModelClass>)
