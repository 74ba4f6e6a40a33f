/*
 * A PaintSource around a RoundRect that compares and hashes by that rect alone, so it works as a
 * key. Construction may also build an Android round-rect path as a side effect.
 */
package app.graphics

import android.support.v4.media.session.f_2
import geometry.RoundRect

class PathSource(val path: RoundRect) : PaintSource() {

    init {
        // Builds an Android path for round rects that fail the Q check
        if (!f_2.Q(path)) {
            RoundRectPaths.addRoundRectPath(RoundRectPathAndroid(), path)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PathSource) return false

        return if (path != other.path) {
            false
        } else {
            true
        }
    }

    override fun hashCode(): Int {
        return path.hashCode()
    }
}
