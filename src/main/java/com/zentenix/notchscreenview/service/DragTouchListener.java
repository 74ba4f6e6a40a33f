package com.zentenix.notchscreenview.service;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.bumptech.glide.c_2;

/**
 * Touches on the collapsed notch of the floating smart view (kind 0). A drag moves the notch
 * window by its own params; a tap without movement expands the notch and schedules the collapse.
 */
public class DragTouchListener implements View.OnTouchListener {
    /** Finger travel in pixels under which a touch counts as a tap. */
    private static final int TAP_SLOP = 10;
    /** How long the expanded notch stays up after a tap. */
    private static final long EXPANDED_MILLIS = 5000L;

    private final Context context;
    private final FloatingSmartViewService service;
    private final WindowManager.LayoutParams params;
    private final int kind;
    private int initialX;
    private int initialY;
    private float initialTouchX;
    private float initialTouchY;

    public DragTouchListener(Context context, FloatingSmartViewService service, WindowManager.LayoutParams params, int kind) {
        this.context = context;
        this.service = service;
        this.params = params;
        this.kind = kind;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialX = params.x;
                initialY = params.y;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();
                return true;
            case MotionEvent.ACTION_MOVE:
                params.x = initialX + (int) (event.getRawX() - initialTouchX);
                params.y = initialY + (int) (event.getRawY() - initialTouchY);
                try {
                    FloatingSmartViewService.windowManager.updateViewLayout(FloatingSmartViewService.floatingView, params);
                } catch (Exception ignored) {
                }
                return true;
            case MotionEvent.ACTION_UP:
                int dx = (int) (event.getRawX() - initialTouchX);
                int dy = (int) (event.getRawY() - initialTouchY);
                if (Math.abs(dx) < TAP_SLOP && Math.abs(dy) < TAP_SLOP) {
                    expand();
                }
                return true;
            default:
                return false;
        }
    }

    private void expand() {
        c_2.x(context, FloatingSmartViewService.layoutCollapsed);
        c_2.w(context, FloatingSmartViewService.layoutExpanded);
        FloatingSmartViewService.isExpanded = true;
        FloatingSmartViewService.updateMusicControls();
        FloatingSmartViewService.mainHandler.removeCallbacks(FloatingSmartViewService.autoHideTask);
        FloatingSmartViewService.mainHandler.postDelayed(FloatingSmartViewService.autoHideTask, EXPANDED_MILLIS);
    }
}
