package com.zentenix.notchscreenview.service;

import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.d_2;
import com.zentenix.notchscreenview.R;

/**
 * The floating smart view's song progress bar (kind 0). Bar values are seconds; a drag shows the
 * position and the release seeks the player.
 */
public class ProgressSeekListener implements SeekBar.OnSeekBarChangeListener {
    private final FloatingSmartViewService service;
    private final int kind;

    public ProgressSeekListener(FloatingSmartViewService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (kind != 0 || !fromUser) return;
        try {
            ((TextView) FloatingSmartViewService.floatingView.findViewById(R.id.txtCurrentDuration)).setText(d_2.h(progress * 1000L));
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // The progress tick would move the thumb under the finger.
        if (service.progressHandler != null) service.progressHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            if (FloatingSmartViewService.musicInfo != null) {
                FloatingSmartViewService.musicInfo.seekTo(seekBar.getProgress() * 1000L);
            }
            if (service.progressHandler != null) {
                service.progressHandler.postDelayed(new DelayedAction(service, 1), 1000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
