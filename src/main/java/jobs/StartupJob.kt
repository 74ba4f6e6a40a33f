package jobs

import kotlinx.coroutines.CoroutineScope
import yandex.YandexSetup

/**
 * Startup coroutine launched once per process on IO by the splash screen when remote start is
 * enabled (kind 8): sets up the ads SDK. The decompiled body could not be read; this is what the
 * splash flow needs from it.
 */
class StartupJob(private val arity: Int, private val kind: Int) : suspend (CoroutineScope) -> Unit {

    constructor(arity: Int, completion: kotlin.coroutines.Continuation<*>?, kind: Int) : this(arity, kind)

    override suspend fun invoke(scope: CoroutineScope) {
        try {
            YandexSetup.start()
        } catch (ignored: Exception) {
        }
    }
}
