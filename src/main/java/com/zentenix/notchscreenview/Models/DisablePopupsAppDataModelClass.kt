/*
 * Keeps app names, icons, packages and expand states as four separate mutable lists.
 */
package com.zentenix.notchscreenview.Models

import android.graphics.drawable.Drawable

data class DisablePopupsAppDataModelClass (
    var names: MutableList<String>,
    var icons: MutableList<Drawable>,
    var packages: MutableList<String>,
    var expandStates: MutableList<DisablePopupsExpandModelClass>
) {
    /**
     * Empties all four lists in place, so the same list objects stay in use.
     */
    fun clear() {
        names.clear()
        icons.clear()
        packages.clear()
        expandStates.clear()
    }
}
