package listeners

/** The app-usage screen's list adapter is the shared app-list adapter (type 1, usage rows). */
typealias AppListAdapter = app.listeners.AppListAdapter
