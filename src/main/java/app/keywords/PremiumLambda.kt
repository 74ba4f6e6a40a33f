package app.keywords

/** An action run once a review or premium flow completes in time. */
fun interface PremiumLambda {
    operator fun invoke()
}
