package app.listeners

/** The weather screen's result callback (kind 8 turns the location switch on after "Success"). */
typealias WeatherCallbackImpl = WeatherCallback
