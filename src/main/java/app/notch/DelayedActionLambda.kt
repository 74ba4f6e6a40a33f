/*
 * Suspend function object that, when invoked in a coroutine, calls applyStyleSettings on the
 * adapter it was built with.
 */
package app.notch

import kotlinx.coroutines.CoroutineScope

class ApplyStyleSettingsLambda(
    val adapter: MultiBigNotificationAdapter,
    val mode: Int
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (mode) {
            0 -> adapter.applyStyleSettings()
            else -> adapter.applyStyleSettings()
        }
    }
}
