package app.dispatch2

import android.os.Process
import java.util.concurrent.ThreadFactory

/**
 * Thread factory of a single-purpose background executor: every thread is named [name]. Kind 1
 * runs its work at background priority (like the emoji font loader), other kinds at the default.
 */
class Disposable(private val name: String, private val kind: Int) : ThreadFactory {

    override fun newThread(r: Runnable): Thread {
        return Thread({
            if (kind == 1) {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND)
            }
            r.run()
        }, name)
    }
}
