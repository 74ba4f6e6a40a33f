package ui

/** The date strip's spacing decoration: the same class as decorations.SpacingItemDecoration. */
typealias SpaceItemDecoration = decorations.SpacingItemDecoration
