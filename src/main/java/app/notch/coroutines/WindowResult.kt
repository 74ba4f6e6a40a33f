package app.notch.coroutines

/** The window layout handed to a WindowCallback: the display features such as folds. */
typealias WindowResult = androidx.window.layout.WindowLayoutInfo
