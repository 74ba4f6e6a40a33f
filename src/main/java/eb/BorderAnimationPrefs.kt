package eb

/** The same settings store under the name the standby clocks use (see prefs.BorderAnimationPrefs). */
typealias BorderAnimationPrefs = prefs.BorderAnimationPrefs
