package callbacks

/** Marks a screen that shows the installed-apps list (AllowedAppActivity). */
interface AppsListCallback
