package com.zentenix.notchscreenview.service;

import android.content.Intent;
import android.view.View;

import com.zentenix.notchscreenview.activity.MainActivity;

import media.MusicInfo;

/**
 * Taps in the floating smart view that need the service. kind 0 and 1: the settings buttons open
 * the app; kind 2: the music icon fills the music texts from the session and shows the music view.
 */
public class ServiceClickListener implements View.OnClickListener {
    private final FloatingSmartViewService service;
    private final int kind;

    public ServiceClickListener(FloatingSmartViewService service, int kind) {
        this.service = service;
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        try {
            if (kind == 2) {
                MusicInfo info = FloatingSmartViewService.musicInfo;
                if (info == null) return;
                FloatingSmartViewService.musicTitle = info.title();
                String text = info.text();
                FloatingSmartViewService.musicText = text != null ? text : "";
                FloatingSmartViewService.updateMusicUi(service);
            } else {
                FloatingSmartViewService.collapseNotch();
                Intent intent = new Intent(service, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                service.startActivity(intent);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
