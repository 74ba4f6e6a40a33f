package dynamicfunction

/**
 * What a page of the dynamic notch scroller shows. The id doubles as the page priority the
 * scroller compares (a higher id wins the notch).
 */
enum class DynamicFunction(val id: Int) {
    Blank(0),
    Weather(1),
    ChargingAnimation(2),
    Notification(3)
}
