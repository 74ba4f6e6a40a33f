// Stand-in for the SimpleRatingBar library (com.willy.ratingbar), which Maven Central does not serve:
// a plain view over the platform RatingBar.
package com.willy.ratingbar;

import android.content.Context;
import android.util.AttributeSet;

public class ScaleRatingBar extends BaseRatingBar {
    public ScaleRatingBar(Context context) { super(context); }
    public ScaleRatingBar(Context context, AttributeSet attrs) { super(context, attrs); }
}
