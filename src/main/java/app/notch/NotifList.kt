package app.notch

/**
 * The expanded panel's shared lists (shortcut apps, quick settings, their prefs) live in
 * NotchPanelUpdater; NotifList is the name the panel's click handlers use for it.
 */
typealias NotifList = NotchPanelUpdater
