// Stand-in for the SimpleRatingBar library (com.willy.ratingbar), which Maven Central does not serve:
// a plain view over the platform RatingBar.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.RatingBar;

public class BaseRatingBar extends FrameLayout {
    public interface OnRatingChangeListener {
        void onRatingChange(BaseRatingBar ratingBar, float rating, boolean fromUser);
    }

    private final RatingBar ratingBar;
    private OnRatingChangeListener listener;

    public BaseRatingBar(Context context) { this(context, null); }

    public BaseRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        ratingBar.setOnRatingBarChangeListener((bar, rating, fromUser) -> {
            if (listener != null) listener.onRatingChange(this, rating, fromUser);
        });
        addView(ratingBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public float getRating() { return ratingBar.getRating(); }
    public void setRating(float rating) { ratingBar.setRating(rating); }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) { this.listener = listener; }
}
