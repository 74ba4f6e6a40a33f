// Stand-in for StepView (com.shuhart.stepview, not served): a row of the layout's step markers.
// go(step) makes that step the current one (the steps before it count as done), done(true) marks
// the current step done too; a done step's marker is selected, the current one activated.
package com.shuhart.stepview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class StepView extends LinearLayout {
    private int currentStep = 0;
    private boolean done = false;

    public StepView(Context context) { super(context); }

    public StepView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void go(int step, boolean animate) {
        currentStep = step;
        refresh();
    }

    public void done(boolean done) {
        this.done = done;
        refresh();
    }

    private void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            View marker = getChildAt(i);
            marker.setSelected(i < currentStep || (done && i == currentStep));
            marker.setActivated(i == currentStep);
        }
    }
}
