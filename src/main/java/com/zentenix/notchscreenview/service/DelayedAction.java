package com.zentenix.notchscreenview.service;

import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.bumptech.glide.d_2;
import com.zentenix.notchscreenview.R;

/**
 * Posted tasks of the floating smart view. kind 0: first refresh 400 ms after start (colours and
 * music controls); kind 1: the 1 s song progress tick; kind 2: end of the 2 s charging display.
 */
public class DelayedAction implements Runnable {
    private final FloatingSmartViewService service;
    private final int kind;

    public DelayedAction(FloatingSmartViewService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void run() {
        try {
            switch (kind) {
                case 0:
                    FloatingSmartViewService.applyColors(service);
                    FloatingSmartViewService.updateMusicControls();
                    break;
                case 1: {
                    media.MusicInfo info = FloatingSmartViewService.musicInfo;
                    if (info == null || FloatingSmartViewService.floatingView == null) return;
                    long duration = info.duration();
                    long position = info.position();
                    // The bar works in seconds; ProgressSeekListener multiplies back by 1000.
                    AppCompatSeekBar seek = FloatingSmartViewService.floatingView.findViewById(R.id.seekSongProgress);
                    seek.setMax((int) (duration / 1000));
                    seek.setProgress((int) (position / 1000));
                    ((TextView) FloatingSmartViewService.floatingView.findViewById(R.id.txtCurrentDuration)).setText(d_2.h(position));
                    ((TextView) FloatingSmartViewService.floatingView.findViewById(R.id.txtTotalDuration)).setText(d_2.h(duration));
                    // Keeps ticking while a session is followed; updateMusicUi restarts the chain.
                    if (info.hasSession() && service.progressHandler != null) {
                        service.progressHandler.postDelayed(this, 1000);
                    }
                    break;
                }
                default:
                    FloatingSmartViewService.chargingHideTask.run();
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
