package com.zentenix.notchscreenview.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Power connection changes for the floating smart view (kind 1): plugging in shows the charging
 * view with the battery level, unplugging hides it at once.
 */
public class PowerReceiver extends BroadcastReceiver {
    private final FloatingSmartViewService service;
    private final int kind;

    public PowerReceiver(FloatingSmartViewService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (kind != 1 || intent == null) return;
        String action = intent.getAction();
        if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            service.showChargingState();
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            FloatingSmartViewService.mainHandler.removeCallbacks(FloatingSmartViewService.chargingHideTask);
            FloatingSmartViewService.chargingHideTask.run();
        }
    }
}
