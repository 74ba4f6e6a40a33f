package com.zentenix.notchscreenview.service

/** Runs after a call history list was committed to its adapter. */
class CallHistoryUpdater(private val screen: UserCallHistory) : ServiceAction {
    override fun invoke() {
        screen.onHistoryShown()
    }
}
