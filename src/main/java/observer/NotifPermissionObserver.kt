package observer

/** Same observer as observers.NotifPermissionObserver, under the name this caller imports. */
typealias NotifPermissionObserver = observers.NotifPermissionObserver
