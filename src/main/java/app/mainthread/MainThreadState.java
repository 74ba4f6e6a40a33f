/*
 * Owns the state that MainThreadRunner shares: a four-thread pool, a lock, and a main-looper
 * handler that the runner fills in lazily under that lock.
 */
package app.mainthread;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.core.widget.l_2;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class MainThreadState extends com.google.android.play.core.appupdate.b_2 {
    public final ExecutorService executor = Executors.newFixedThreadPool(4, new MainThreadFactory());

    /**
     * Volatile so that the runner's unlocked null check sees a handler published by another
     * thread.
     */
    public volatile Handler handler;
    public final Object lock = new Object();

    // Builds an asynchronous handler, falling back to a plain one when the hidden constructor is unavailable.
    public static Handler createHandler(Looper mainLooper) {
        // From API 28 the handler comes from l_2.a; below that, the hidden Handler(Looper,
        // Callback, boolean) constructor is called reflectively with true as the flag.
        if (Build.VERSION.SDK_INT >= 28) {
            return l_2.a(mainLooper);
        }
        try {
            Class<?>[] paramsTypes = new Class[] { Looper.class, Handler.Callback.class, boolean.class };
            Constructor<Handler> constructor = Handler.class.getDeclaredConstructor(paramsTypes);
            Object[] paramsValues = new Object[] { mainLooper, null, Boolean.TRUE };
            return constructor.newInstance(paramsValues);
        } catch (IllegalAccessException | InstantiationException | NoSuchMethodException ignored) {
            return new Handler(mainLooper);
        } catch (InvocationTargetException e) {
            return new Handler(mainLooper);
        }
    }

    public final boolean S() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }
}
