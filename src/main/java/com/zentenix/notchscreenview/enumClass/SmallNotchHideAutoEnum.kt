package com.zentenix.notchscreenview.enumClass

/** How the small notch auto hides: shrinking to a circle of the notch height, or to no width. */
enum class SmallNotchHideAutoEnum {
    CIRCLE_NOTCH_WIDTH,
    AUTO_HIDE_0_WIDTH
}
