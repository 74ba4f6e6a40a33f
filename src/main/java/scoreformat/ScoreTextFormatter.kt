package scoreformat

import android.content.Context

/** Summary lines of the cricket score rows. */
object ScoreTextFormatter {

    fun getText(context: Context, resId: Int): CharSequence = context.getString(resId)

    /**
     * The chase line: runs still needed (target minus total), and the balls left when asked for
     * and known. Once the total reaches the target the line says so.
     */
    fun formatChase(
        context: Context,
        target: Int,
        total: Int,
        isSuperOver: Boolean,
        ballsLeft: Any?,
        showBalls: Boolean
    ): CharSequence {
        val need = target - total
        if (need <= 0) return "Target reached"
        val balls = ballsLeft?.toString()?.toIntOrNull()
        val prefix = if (isSuperOver) "Super Over: " else ""
        return if (showBalls && balls != null && balls > 0) {
            "${prefix}Need $need ${if (need == 1) "run" else "runs"} in $balls ${if (balls == 1) "ball" else "balls"}"
        } else {
            "${prefix}Need $need ${if (need == 1) "run" else "runs"}"
        }
    }

    fun formatSuperOver(text: String, context: Context): CharSequence = text

    /** The match status with its detail after a dash, blank parts left out. */
    fun formatStatus(context: Context, status: String?, detail: String?, uppercase: Boolean): CharSequence {
        val text = listOfNotNull(status, detail).filter { it.isNotBlank() }.joinToString(" - ")
        return if (uppercase) text.uppercase() else text
    }
}
