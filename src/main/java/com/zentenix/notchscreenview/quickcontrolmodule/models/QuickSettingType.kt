/*
 * Lists the quick-setting toggles that a QuickSetting can point to through its nullable type
 * field.
 */
package com.zentenix.notchscreenview.quickcontrolmodule.models

enum class QuickSettingType {
    DARK_MODE,
    WIFI,
    BLUETOOTH,
    MOBILE_DATA,
    MUTE,
    TORCH,
    AIRPLANE_MODE,
    DND,
    ORIENTATION,
    HOTSPOT,
    LOCATION,
    FOCUSMODE,
    VIBRATE,
    NEARBY,
    SCREENSHARE,
    READINGMODE,
    BATTERYSAVER
}
