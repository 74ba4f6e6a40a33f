package app.notch

/** The notification page holder, as the page's click and input handlers name it. */
typealias NotchTextHost = NotchPopup
