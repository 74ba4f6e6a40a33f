package controller

/** The island controller as the permission screen reaches it. */
object NotchController {
    /** Re-lays out the island after a permission was granted. */
    fun refresh() = app.notch.NotchController.refresh()
}
