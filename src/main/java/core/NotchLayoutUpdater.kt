package core

/** Re-lays out the island after the block lists changed. */
object NotchLayoutUpdater {
    fun refresh() = app.notch.NotchController.refresh()
}
