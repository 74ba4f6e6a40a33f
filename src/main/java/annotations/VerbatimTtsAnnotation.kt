package annotations

/**
 * A `VERBATIM` [Annotation]
 */
data class VerbatimTtsAnnotation(
    val verbatim: String
)
