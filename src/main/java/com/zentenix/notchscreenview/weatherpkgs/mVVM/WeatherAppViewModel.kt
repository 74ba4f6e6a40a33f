package com.zentenix.notchscreenview.weatherpkgs.mVVM

/**
 * Holder of the weather screen's shared state kinds: the refresh indicator state and what a weather
 * update has to redraw.
 */
class WeatherAppViewModel {

    /** Refresh indicator: ANIMATE while a refresh runs, SHOW after a failure (retry), HIDE otherwise. */
    enum class RefreshState {
        ANIMATE,
        SHOW,
        HIDE
    }

    /**
     * What changed: UPDATE is new weather data, TIME the 12/24-hour setting, Temperature the
     * Celsius/Fahrenheit setting.
     */
    enum class UpdateType {
        UPDATE,
        TIME,
        Temperature
    }
}
