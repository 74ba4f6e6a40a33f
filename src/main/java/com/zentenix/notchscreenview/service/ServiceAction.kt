package com.zentenix.notchscreenview.service

/** An action run later, e.g. posted as a Runnable once a list update is committed. */
fun interface ServiceAction {
    fun invoke()
}
