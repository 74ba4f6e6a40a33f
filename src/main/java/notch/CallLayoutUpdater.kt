package notch

import app.notch.hideSmallOtherCallGroup

/** Call layouts of the small island, as the call settings screen switches them. */
object CallLayoutUpdater {

    /**
     * Hides the ongoing-call layout of the small island at once, when the user turns the ongoing
     * call display off.
     */
    @JvmStatic
    fun hideOngoingCallLayout() {
        hideSmallOtherCallGroup(true)
    }
}
