// Stand-in for Play Core in-app updates (com.google.android.play:app-update): the update manager
// factory. Updates come from the Play Store, which is not here, so the manager always answers
// "no update available".
package com.google.android.play.core.appupdate;

import android.content.Context;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class AppUpdateManagerFactory {
    private AppUpdateManagerFactory() {}

    public static e_2 create(Context context) {
        return new e_2() {
            @Override
            public Task<AppUpdateInfo> a() {
                return Tasks.forResult(new AppUpdateInfo(AppUpdateInfo.UPDATE_NOT_AVAILABLE));
            }
        };
    }
}
