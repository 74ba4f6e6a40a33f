package app.listeners

/** The per-app notch color list of NotchByAppColorActivity. */
typealias AppColorAdapter = AppColorListAdapter
