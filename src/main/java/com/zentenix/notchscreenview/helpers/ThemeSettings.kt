package com.zentenix.notchscreenview.helpers

object ThemeSettings {

    /** The forced dark (true) or light (false) theme, or null to follow the saved theme. */
    @JvmStatic
    fun getDarkThemeOverride(): Boolean? = AppConfig.forcedDark
}
