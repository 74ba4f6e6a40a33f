// Stand-in for the RealtimeBlurView library (com.github.mmin18), which Maven Central does not serve: a
// plain view that draws its overlay colour; no blur.
package com.github.mmin18.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class RealtimeBlurView extends View {
    private float blurRadius;
    private int overlayColor = Color.TRANSPARENT;

    public RealtimeBlurView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setBlurRadius(float radius) { blurRadius = radius; invalidate(); }
    public void setOverlayColor(int color) { overlayColor = color; invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(overlayColor);
    }
}
