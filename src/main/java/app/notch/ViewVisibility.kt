package app.notch

/**
 * Hide entry points of the big island groups as the service, the controllers and the reset tasks
 * call them. Each one hides its group through the group functions in NotchAnimator3.kt; a hide
 * only acts when that group's cached visibility says it is shown (see those functions).
 */
object ViewVisibility {
    fun hideCGroup() = hideContainerGroup()
    fun hideJ0Group() = hideFlashGroup()
    fun hideR0Group() = hideNotifGroup()
    fun hideV1Group() = hideSingleNotifGroup()
    fun hideE2Group() = hideSilentAlertGroup()
    fun hideU2Group() = hideBluetoothGroup()
    fun hideV3Group() = hideTimerGroup()
    fun hideA4Group() = hideChargingGroup()
    fun hideN4Group() = hideDirectionGroup()
    fun hideV4Group() = hideScreenRecordingGroup()
    fun hideF4Group() = hideSmallOtherCallGroup(false)
    fun hideR4Group() = hideAlarmCardGroup(false)
    fun hideD5Group() = hideExpiryGroup()
    fun hideKAnimation() = hideFeatureHighlightsAnimation()
    fun hideY5Animation() = hideMusicAnimation()
    fun hideFeatureHighlights() = hideFeatureHighlightsAnimation()
    fun hideBigWeatherGroup() = app.notch.hideBigWeatherGroup()
    fun hideProgressCardGroup() = app.notch.hideProgressCardGroup()

    /** Stopwatch group; flags as in hideStopWatchGroup. */
    fun hideP3Group(flags: Int = 0) = hideStopWatchGroup(flags)

    /** Alarm group; bit 1 keeps the notch expanded, bit 2 hides only when shown. */
    fun hideByMode(mode: Int) = app.notch.hideWithFlags(mode)
    fun hideWithFlags(flags: Int) = app.notch.hideWithFlags(flags)
}
