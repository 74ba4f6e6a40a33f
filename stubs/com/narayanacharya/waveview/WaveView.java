// Stand-in for the WaveView library (com.narayanacharya.waveview), which Maven Central does not serve:
// a plain view that draws one still wave across its lower half in the wave colour.
package com.narayanacharya.waveview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class WaveView extends View {
    private int waveColor = Color.WHITE;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveView(Context context) { super(context); }
    public WaveView(Context context, AttributeSet attrs) { super(context, attrs); }

    public int getWaveColor() { return waveColor; }
    public void setWaveColor(int color) { waveColor = color; invalidate(); }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;
        Path wave = new Path();
        wave.moveTo(0, h);
        for (int x = 0; x <= (int) w; x += 4) {
            wave.lineTo(x, (float) (h / 2f + h / 8f * Math.sin(2 * Math.PI * x / w)));
        }
        wave.lineTo(w, h);
        wave.close();
        paint.setColor(waveColor);
        canvas.drawPath(wave, paint);
    }
}
