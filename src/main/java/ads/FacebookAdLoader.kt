package ads

/** The Facebook native and banner entry points are those of NativeAdLoader2. */
typealias FacebookAdLoader = NativeAdLoader2
