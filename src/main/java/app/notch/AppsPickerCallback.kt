package app.notch

/**
 * A request waiting for the weather refresh to finish; WeatherViewModel keeps it in
 * pendingRequest, and a refresh that notifies while one is pending restarts the weather
 * animation.
 */
interface AppsPickerCallback
