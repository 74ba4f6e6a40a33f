package entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/** A blocked phone number, stored normalized (the key the block list deletes by). */
@Entity(tableName = "blocked_numbers")
data class BlockedNumber(
    @PrimaryKey
    val number: String
)
