package ads

/** The native and custom banner slots of the start screen: NativeAdManager. */
typealias NativeAdHelper = NativeAdManager
