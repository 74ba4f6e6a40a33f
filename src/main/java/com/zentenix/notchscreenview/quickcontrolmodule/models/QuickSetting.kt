/*
 * Quick-setting toggle entry; the enabled and edit flags are mutable, and the type is nullable.
 */
package com.zentenix.notchscreenview.quickcontrolmodule.models

data class QuickSetting(
    val name: String,
    val type: QuickSettingType?,
    var isEnabled: Boolean,
    var isEditType:Boolean = false
)
