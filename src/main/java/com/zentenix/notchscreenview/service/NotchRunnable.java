package com.zentenix.notchscreenview.service;

import com.bumptech.glide.c_2;

/**
 * Timed hides of the floating smart view. kind 0: the music view's 5 s auto-hide; kind 1: the
 * charging view's hide; kind 2: collapsing the expanded notch after a tap opened it.
 */
public class NotchRunnable implements Runnable {
    private final int kind;

    public NotchRunnable(int kind) {
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            switch (kind) {
                case 0:
                    // Clears the flag first so collapseNotch works again, then swaps the music
                    // view back for the collapsed notch shrunk away in updateMusicUi.
                    FloatingSmartViewService.isAutoHideScheduled = false;
                    c_2.x(FloatingSmartViewService.appContext, FloatingSmartViewService.layoutMusic);
                    FloatingSmartViewService.collapseNotch();
                    FloatingSmartViewService.isExpanded = false;
                    break;
                case 1:
                    c_2.x(FloatingSmartViewService.appContext, FloatingSmartViewService.layoutCharging);
                    c_2.w(FloatingSmartViewService.appContext, FloatingSmartViewService.layoutCollapsed);
                    break;
                default:
                    // collapseNotch does nothing while the music auto-hide is pending.
                    if (!FloatingSmartViewService.isAutoHideScheduled) {
                        FloatingSmartViewService.collapseNotch();
                        FloatingSmartViewService.isExpanded = false;
                    }
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
