// Stand-in for the WaveLoadingView library (me.itangqi.waveloadingview), which Maven Central does not
// serve: a plain view that fills the share of its shape given by the progress with the wave colour over
// the background colour, inside an optional border. No animation.
package me.itangqi.waveloadingview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class WaveLoadingView extends View {
    public enum ShapeType { TRIANGLE, CIRCLE, SQUARE, RECTANGLE }

    private ShapeType shapeType = ShapeType.CIRCLE;
    private int waveColor = Color.parseColor("#80000000");
    private int waveBgColor = Color.TRANSPARENT;
    private int borderColor = Color.TRANSPARENT;
    private float borderWidth;
    private float amplitudeRatio = 0.05f;
    private long animDuration = 2000L;
    private int progressValue = 50;
    private int[] gradientColors;
    private boolean gradientVertical = true;
    private float waveXAxisPositionMultiplier = 1f;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public WaveLoadingView(Context context) { super(context); }
    public WaveLoadingView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setShapeType(ShapeType type) { shapeType = type; invalidate(); }
    public void setWaveColor(int color) { waveColor = color; gradientColors = null; invalidate(); }
    public int getWaveColor() { return waveColor; }
    public void setWaveBgColor(int color) { waveBgColor = color; invalidate(); }
    public void setBorderColor(int color) { borderColor = color; invalidate(); }
    public void setBorderWidth(float width) { borderWidth = width; invalidate(); }
    public void setAmplitudeRatio(int ratio) { amplitudeRatio = ratio / 1000f; invalidate(); }
    public void setAnimDuration(long duration) { animDuration = duration; }
    public void setProgressValue(int progress) { progressValue = Math.max(0, Math.min(100, progress)); invalidate(); }
    public void setGradientColors(int... colors) { gradientColors = colors; invalidate(); }
    public void setGradientOrientation(boolean vertical) { gradientVertical = vertical; invalidate(); }
    public void setWaveXAxisPositionMultiplier(float multiplier) { waveXAxisPositionMultiplier = multiplier; invalidate(); }

    private Path shapePath(float w, float h) {
        Path p = new Path();
        switch (shapeType) {
            case TRIANGLE:
                p.moveTo(w / 2f, 0); p.lineTo(w, h); p.lineTo(0, h); p.close(); break;
            case CIRCLE:
                p.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW); break;
            case SQUARE: {
                float s = Math.min(w, h);
                p.addRect((w - s) / 2f, (h - s) / 2f, (w + s) / 2f, (h + s) / 2f, Path.Direction.CW); break;
            }
            default:
                p.addRect(0, 0, w, h, Path.Direction.CW);
        }
        return p;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        if (w <= 0 || h <= 0) return;
        Path shape = shapePath(w, h);
        canvas.save();
        canvas.clipPath(shape);
        paint.setShader(null);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(waveBgColor);
        canvas.drawRect(0, 0, w, h, paint);
        float level = h * (1f - progressValue / 100f);
        float amp = h * amplitudeRatio;
        Path wave = new Path();
        wave.moveTo(0, h);
        for (int x = 0; x <= (int) w; x += 4) {
            double phase = 2 * Math.PI * x / w * waveXAxisPositionMultiplier;
            wave.lineTo(x, (float) (level + amp * Math.sin(phase)));
        }
        wave.lineTo(w, h);
        wave.close();
        if (gradientColors != null && gradientColors.length >= 2) {
            paint.setShader(gradientVertical
                    ? new LinearGradient(0, 0, 0, h, gradientColors, null, Shader.TileMode.CLAMP)
                    : new LinearGradient(0, 0, w, 0, gradientColors, null, Shader.TileMode.CLAMP));
        } else {
            paint.setColor(gradientColors != null && gradientColors.length == 1 ? gradientColors[0] : waveColor);
        }
        canvas.drawPath(wave, paint);
        paint.setShader(null);
        canvas.restore();
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            canvas.drawPath(shape, paint);
        }
    }
}
