package app.listeners

/** Delivery of one day's per-app usage times to the app-usage screen. */
typealias UsedTimeCallback = UsedTimeLoadListener
