package com.zentenix.notchscreenview.enumClass

/** Width the small notch animates to: its stored width, a wider one for extra content, or big. */
enum class SmallNotchAnimateSizeEnum {
    ORIGINAL_WIDTH,
    EXTRA_WIDTH,
    BIG
}
