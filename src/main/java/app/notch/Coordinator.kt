package app.notch

/**
 * The small-layout coordinator is NotchStateManager: it shows and checks the torch, screen
 * recording, alarm, stopwatch, timer, map and music layouts.
 */
typealias Coordinator = NotchStateManager
