package j7

/** One user review shown on the premium screen: name, country, text, avatar and star image. */
data class ReviewItem(
    val userName: String,
    val country: String,
    val comment: String,
    val userImage: Int,
    val starImage: Int
)
