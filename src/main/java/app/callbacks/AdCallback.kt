package app.callbacks

/** The caller waiting behind an ad or premium dialog: told once it may go on. */
typealias AdCallback = ads.AdCallback
