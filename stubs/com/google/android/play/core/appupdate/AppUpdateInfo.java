// Stand-in for Play Core in-app updates (com.google.android.play:app-update): updates come from the Play
// Store, which is not here, so no update is ever available.
package com.google.android.play.core.appupdate;

public class AppUpdateInfo {
    /** UpdateAvailability.UPDATE_NOT_AVAILABLE */
    public static final int UPDATE_NOT_AVAILABLE = 1;

    private final int updateAvailability;

    public AppUpdateInfo(int updateAvailability) { this.updateAvailability = updateAvailability; }

    public int updateAvailability() { return updateAvailability; }
}
