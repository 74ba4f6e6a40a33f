package app.notch

/** Refreshes the small torch layout once the torch has turned off. */
suspend fun TorchLayoutCoroutine() {
    NotchStateManager.checkTorchLayout()
}
