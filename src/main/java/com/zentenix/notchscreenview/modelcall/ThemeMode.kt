/*
 * Integer codes for the light, dark and system theme choices, numbered 1 to 3.
 */
package com.zentenix.notchscreenview.modelcall

object ThemeMode {
    const val LIGHT = 1
    const val DARK = 2
    const val SYSTEM = 3
}
