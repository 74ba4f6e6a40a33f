package com.zentenix.notchscreenview.utils

/**
 * How far a notch motion transition has got: started, past 90 %, past the corner-radius change,
 * or completed.
 */
enum class MotionAnimEnum {
    PROGRESS,
    PROGRESS_09,
    PROGRESS_RADIUS,
    PROGRESS_COMPLETED,
    START_PROGRESS_RADIUS,
    START_PROGRESS_COMPLETED,
    COMPLETED,
}
