package app.callhistory

/** A row of the all-calls history list: a date [Header] or a [CallItem]. */
sealed class ListRow
