package handlers

/** Callbacks of the blocked-notification apps screen used by its search box. */
interface NotificationsResultHandler {
    /** Hides the "add manually" layout. */
    fun hideEmptyState()

    /** Shows only the apps whose name contains [query]. */
    fun filterApps(query: String)
}
