package com.zentenix.notchscreenview.service;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * End of a floating smart view animation. kind 1: the collapsed notch has shrunk away, so it stays
 * GONE and is put back to full size for the next time it is shown.
 */
public class NotchAnimatorListener extends AnimatorListenerAdapter {
    private final int kind;

    public NotchAnimatorListener(int kind) {
        this.kind = kind;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (kind == 1) {
            View collapsed = FloatingSmartViewService.layoutCollapsed;
            if (collapsed != null) {
                collapsed.setVisibility(View.GONE);
                collapsed.setAlpha(1.0f);
                collapsed.setScaleX(1.0f);
                collapsed.setScaleY(1.0f);
            }
        }
    }
}
