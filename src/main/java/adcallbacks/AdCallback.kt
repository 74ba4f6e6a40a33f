package adcallbacks

/** The caller waiting behind an ad: told once it may go on. */
typealias AdCallback = ads.AdCallback
