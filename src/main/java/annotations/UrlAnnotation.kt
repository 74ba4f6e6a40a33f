package annotations

/**
 * A `URL` [Annotation].
 */
data class UrlAnnotation(
    val url: String
)
