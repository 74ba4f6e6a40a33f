// Stand-in for Play Core in-app updates (com.google.android.play:app-update): the app update manager,
// under the name the first commit's R8-renamed callers use (a() asks for the update info). Updates come
// from the Play Store, which is not here.
package com.google.android.play.core.appupdate;

import com.google.android.gms.tasks.Task;

public interface e_2 {
    Task<AppUpdateInfo> a();
}
