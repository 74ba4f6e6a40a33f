package app.notch.coroutines

/** Receives the window layout (fold features) of an activity. */
typealias WindowCallback = androidx.core.util.Consumer<androidx.window.layout.WindowLayoutInfo>
