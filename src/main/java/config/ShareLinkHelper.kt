package config

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View

/**
 * The gentle endless pulse of an offer screen's wave view: it grows to 105 % and back every
 * 1.2 s until the view is detached.
 */
class ShareLinkHelper {

    private var animator: ObjectAnimator? = null
    private var listenerView: View? = null
    private var detachListener: View.OnAttachStateChangeListener? = null

    fun attach(view: View?) {
        if (view == null) return
        animator?.cancel()
        detachListener?.let { listenerView?.removeOnAttachStateChangeListener(it) }
        val pulse = ObjectAnimator.ofPropertyValuesHolder(
            view,
            PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.05f),
            PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.05f),
        ).apply {
            duration = 600L
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.REVERSE
        }
        val listener = object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                pulse.cancel()
            }
        }
        view.addOnAttachStateChangeListener(listener)
        listenerView = view
        detachListener = listener
        animator = pulse
        pulse.start()
    }

    fun start(view: View?) = attach(view)
}
