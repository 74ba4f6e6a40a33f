package prefs

/** The "time_pref_key" settings store (see utils.TimePrefs). */
typealias TimePrefs = utils.TimePrefs
