package app.moment

/** The user moment shown on the premium screen. */
typealias UserMoment = com.zentenix.notchscreenview.modelpremium.UserMoment
