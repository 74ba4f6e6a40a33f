/*
 * Callback implementation that returns whatever binder is stored in its public field, which is
 * null until assigned.
 */
package app.obtator;

import android.os.IBinder;

public final class UnusedAppRestrictionsProxy implements IUnusedAppRestrictionsBackportCallback {

    public IBinder binder;

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
