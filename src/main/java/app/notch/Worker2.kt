package app.notch

/** The notification pager adapter, as the page handlers and refresh tasks name it. */
typealias Worker2 = MultiBigNotificationAdapter
