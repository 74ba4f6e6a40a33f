// Stand-in for the ColorSeekBar library (com.rtugeek.android.colorseekbar), which Maven Central does not
// serve: a plain view over the platform SeekBar whose position picks a colour along the hue circle
// (0..360 degrees, full saturation and value); each change reports the position and that colour.
package com.rtugeek.android.colorseekbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.SeekBar;

public class ColorSeekBar extends FrameLayout {
    public interface OnColorChangeListener {
        void onColorChangeListener(int progress, int color);
    }

    private final SeekBar seekBar;
    private OnColorChangeListener listener;

    public ColorSeekBar(Context context) { this(context, null); }

    public ColorSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        seekBar = new SeekBar(context);
        seekBar.setMax(360);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (listener != null) listener.onColorChangeListener(progress, colorAt(progress));
            }
            @Override public void onStartTrackingTouch(SeekBar bar) {}
            @Override public void onStopTrackingTouch(SeekBar bar) {}
        });
        addView(seekBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    private static int colorAt(int progress) {
        return Color.HSVToColor(new float[] {progress % 360, 1f, 1f});
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) { this.listener = listener; }
}
