/*
 * Coordinator-layout behavior for a floating action button: the attribute constructor reads the
 * button's behavior attributes and then releases them, and attaching layout params gives the view
 * a bottom gravity when none was set.
 */
package com.google.android.material.floatingactionbutton;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.R$styleable;

import v1.Behavior;
import v1.LayoutParams;

public class FloatingActionButton$BaseBehavior<T> extends Behavior {
    /**
     * No-argument form does no setup, so no attributes are read.
     */
    public FloatingActionButton$BaseBehavior() {}

    public FloatingActionButton$BaseBehavior(Context context, AttributeSet set) {
        // Resolves the given attribute set against the button's behavior-layout styleable.
        TypedArray array = context.obtainStyledAttributes(set, R$styleable.FloatingActionButton_Behavior_Layout);
        // The auto-hide flag is read but not kept.
        array.getBoolean(R$styleable.FloatingActionButton_Behavior_Layout_behavior_autoHide, true);
        // Recycling returns the pooled array for reuse.
        array.recycle();
    }

    @Override
    public final boolean acceptsChild(View view) {
        throw new ClassCastException();
    }

    @Override
    public final void onAttachedToLayoutParams(LayoutParams layoutParams) {
        // Default to bottom gravity (80 == Gravity.BOTTOM) when none is set.
        if (layoutParams.gravity == 0) {
            layoutParams.gravity = 80;
        }
    }

    @Override
    public final boolean onDependentViewChanged(CoordinatorLayout layout, View view, View dependency) {
        throw new ClassCastException();
    }

    @Override
    public final boolean onLayoutChild(CoordinatorLayout layout, View view, int i) {
        throw new ClassCastException();
    }
}
