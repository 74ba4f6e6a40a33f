package callbacks

/** The screens' inset callback: the same class as app.listeners.ActivityInsetsListener (pads the view for the system bars). */
typealias InsetsHandler = app.listeners.ActivityInsetsListener
