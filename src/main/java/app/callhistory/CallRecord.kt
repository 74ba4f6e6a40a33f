package app.callhistory

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * One recorded call in the call_history table. status is the text the lists compare against
 * ("Incoming", "Outgoing", "Missed Call", "Declined Call"), time is stored as "yyyy-MM-dd HH:mm".
 */
@Entity(tableName = "call_history")
data class CallRecord(
    @PrimaryKey(autoGenerate = true)
    val id: Int = 0,
    val number: String,
    val name: String?,
    val status: String,
    val time: String,
    val duration: String
) {
    /**
     * The form the call recorder saves with: [type] is the call's status; a missing number or
     * time is stored as empty text.
     */
    constructor(number: String?, name: String?, type: String, time: String?, duration: String) :
        this(0, number.orEmpty(), name, type, time.orEmpty(), duration)

    /** The stored "yyyy-MM-dd HH:mm" time, under the name the island's call card reads. */
    val dateTime: String
        get() = time
}
