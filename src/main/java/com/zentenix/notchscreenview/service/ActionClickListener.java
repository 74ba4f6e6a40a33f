package com.zentenix.notchscreenview.service;

import android.Manifest;
import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telecom.TelecomManager;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.c_2;

import media.MusicInfo;

/**
 * Taps in the floating smart view that need no service instance. kind: 0 music animation and
 * 4 music view (open the player), 1 next, 2 previous, 13 play/pause, 3 notification view
 * (dismiss), 5 call view (in-call screen), 6 power menu, 7 and 9 screenshot, 8 lock screen,
 * 10 answer, 11 and 12 end the call.
 */
public class ActionClickListener implements View.OnClickListener {
    private final int kind;

    public ActionClickListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onClick(View v) {
        Context context = FloatingSmartViewService.appContext;
        MusicInfo info = FloatingSmartViewService.musicInfo;
        try {
            switch (kind) {
                case 0:
                case 4:
                    if (info != null && !info.packageName().isEmpty()) {
                        Intent launch = context.getPackageManager().getLaunchIntentForPackage(info.packageName());
                        if (launch != null) {
                            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(launch);
                        }
                    }
                    break;
                case 1:
                    if (info != null) info.next();
                    break;
                case 2:
                    if (info != null) info.prev();
                    break;
                case 13:
                    if (info != null) {
                        if (info.isPlaying()) info.pause();
                        else info.play();
                    }
                    break;
                case 3:
                    c_2.x(context, FloatingSmartViewService.layoutNotif);
                    c_2.w(context, FloatingSmartViewService.layoutCollapsed);
                    break;
                case 5:
                    showInCallScreen(context);
                    break;
                case 6:
                    globalAction(AccessibilityService.GLOBAL_ACTION_POWER_DIALOG);
                    break;
                case 7:
                case 9:
                    // The expanded notch is collapsed first so it is not in the picture.
                    FloatingSmartViewService.collapseNotch();
                    globalAction(AccessibilityService.GLOBAL_ACTION_TAKE_SCREENSHOT);
                    break;
                case 8:
                    globalAction(AccessibilityService.GLOBAL_ACTION_LOCK_SCREEN);
                    break;
                case 10:
                    answerCall(context);
                    break;
                case 11:
                case 12:
                    endCall(context);
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void globalAction(int action) {
        MyAccesibilityService service = MyAccesibilityService.Companion.getInstance();
        if (service != null) service.performGlobalAction(action);
    }

    private static boolean canHandleCalls(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ANSWER_PHONE_CALLS) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    private static void answerCall(Context context) {
        if (!canHandleCalls(context)) return;
        ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).acceptRingingCall();
    }

    @SuppressLint("MissingPermission")
    private static void endCall(Context context) {
        if (!canHandleCalls(context) || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) return;
        ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
    }

    @SuppressLint("MissingPermission")
    private static void showInCallScreen(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) return;
        ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).showInCallScreen(false);
    }
}
