/*
 * Tells DiffUtil whether two rows are the same item and whether their contents changed, using the
 * comparison chosen by the type code. areItemsTheSame matches on a key: header date, call id,
 * notification time, or coordinates plus name. DiffUtil calls areContentsTheSame only for pairs
 * that pass that check, and it compares whole values. The location branch also reads the shared
 * WeatherSearchAdapter.isLoading flag, so its result depends on that global state at diff time.
 */
package app.callhistory

import adapters.WeatherSearchAdapter
import androidx.recyclerview.widget.DiffUtil
import com.zentenix.notchscreenview.Models.NotificationData
import location.GeoPoint

/**
 * type picks the row kinds: 0 CallAllItem, 1 HeaderItem/CallItem2, 2 Header/CallItem, 3
 * NotificationData, any other value GeoPoint. Any other item class throws ClassCastException on
 * the casts.
 */
class CallDiffCallback<T : Any>(private val type:Int) : DiffUtil.ItemCallback<T>() {

    override fun areItemsTheSame(oldItem: T, newItem: T): Boolean {
        when(type){
            1 -> {
                return when {
                    // Pairs of different row kinds fall to the else branch and never match.
                    oldItem is HeaderItem && newItem is HeaderItem -> oldItem.headerDate == newItem.headerDate
                    oldItem is CallItem2 && newItem is CallItem2 -> oldItem.callRecord.id == newItem.callRecord.id
                    else -> false
                }
            }
            0 -> {
                oldItem as CallAllItem
                newItem as CallAllItem
                // Rows match by call id, so a record that was edited but kept the same id is
                // updated in place rather than removed and reinserted.
                return oldItem.call.id == newItem.call.id
            }
            2 -> {
                return when {
                    oldItem is Header && newItem is Header -> oldItem.date == newItem.date
                    oldItem is CallItem && newItem is CallItem -> oldItem.call.id == newItem.call.id
                    else -> false
                }
            }
            3 -> {
                oldItem as NotificationData
                newItem as NotificationData
                // Two notifications with equal time count as the same item.
                return oldItem.time == newItem.time
            }
            else -> {
                oldItem as GeoPoint
                newItem as GeoPoint
                // While isLoading is true, no two locations match, so DiffUtil treats every
                // location row as removed and inserted.
                return !WeatherSearchAdapter.isLoading&&oldItem.latitude==newItem.latitude&&oldItem.longitude==newItem.longitude&&oldItem.displayName==newItem.displayName
            }
        }

    }

    override fun areContentsTheSame(oldItem: T, newItem: T): Boolean {
     when(type){
         1 ->{
             return when {
                 oldItem is HeaderItem && newItem is HeaderItem -> oldItem.headerDate == newItem.headerDate
                 // A change in missedCount alone still counts as changed content, so the row is
                 // rebound with the new count.
                 oldItem is CallItem2 && newItem is CallItem2 -> oldItem.callRecord == newItem.callRecord && oldItem.missedCount == newItem.missedCount
                 else -> false
             }
         }
         0 ->{
             oldItem as CallAllItem
             newItem as CallAllItem
             return oldItem.call == newItem.call && oldItem.missedCount == newItem.missedCount
         }
         2 ->{
             return when {
                 oldItem is Header && newItem is Header -> oldItem.date == newItem.date
                 oldItem is CallItem && newItem is CallItem -> oldItem.call == newItem.call
                 else -> false
             }
         }
         3 -> {
             oldItem as NotificationData
             newItem as NotificationData
             // This relies on NotificationData's own equals.
             return oldItem == newItem
         }
         else -> {
             oldItem as GeoPoint
             newItem as GeoPoint
             return oldItem == newItem&&!WeatherSearchAdapter.isLoading
         }
     }
    }
}
