/*
 * Posts work to the Android main thread and reports whether the caller is already on it. It does
 * this through one lazily created, process-wide instance and the MainThreadState it owns.
 */
package app.mainthread;

import android.os.Looper;

public final class MainThreadRunner extends com.google.android.play.core.appupdate.b_2 {
    public static final com.yandex.div.core.dagger.a_2 FACTORY = new com.yandex.div.core.dagger.a_2(2);

    public final MainThreadState state = new MainThreadState();

    public volatile static MainThreadRunner instance;

    /**
     * Double-checked locking: the volatile field lets the fast path skip the lock, and the second
     * null check inside the lock keeps two racing callers from creating two instances.
     */
    public static MainThreadRunner getInstance() {
        if (instance != null) {
            return instance;
        }

        synchronized (MainThreadRunner.class) {
            if (instance == null) {
                instance = new MainThreadRunner();
            }
        }

        return instance;
    }

    public final boolean S() {
        return state.S();
    }

    public final void T(Runnable r) {
        MainThreadState state = this.state;

        // The handler is built once, under the state's lock; later calls post without taking the
        // lock.
        if (state.handler == null) {
            synchronized (state.lock) {
                if (state.handler == null) {
                    state.handler = MainThreadState.createHandler(Looper.getMainLooper());
                }
            }
        }

        state.handler.post(r);
    }
}
