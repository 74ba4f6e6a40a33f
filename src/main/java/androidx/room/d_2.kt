/*
 * Handles the table-name set passed to a. Tag 0 pushes Unit to an emitter; any other tag runs
 * b0_2's j, inline when already on the main thread, otherwise posted to it.
 */
package androidx.room

import events.Emitter
import app.mainthread.MainThreadRunner

class d_2(
    tables: Array<String>,
    @JvmField val c: Any?,
    @JvmField val b: Int
) : m_2(tables) {
    override fun a(tables: Set<String>) {
        when (b) {
            0 -> {
                ((c) as Emitter<Unit>).onNext(Unit)
            }

            else -> {
                val executor = MainThreadRunner.getInstance()
                val refresh = (c as b0_2).j
                if (executor.isMainThread()) {
                    refresh.run()
                } else {
                    executor.post(refresh)
                }
            }
        }
    }
}
