/*
 * Refreshes the floating notch panel from shared state: refreshPanel binds the expanded views,
 * fills the app-shortcut logos and titles from appItems, updates the quick-setting tiles through
 * refreshQuickSettings, sets the volume bar and decides whether the notification counter popup
 * shows. Preference and filter checks run on Dispatchers.IO, while view updates run on the calling
 * coroutine's thread, so callers must be on the thread that owns these views. quickSettings and
 * appItems are shared mutable lists that other code also reads, and NotchViewHolder.lastResult
 * carries the popup's last visibility between calls.
 */
package app.notch

import android.app.NotificationManager
import android.content.Context
import android.content.SharedPreferences
import android.media.AudioManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.zentenix.notchscreenview.Models.AppItem
import com.zentenix.notchscreenview.Models.QuickSetting
import com.zentenix.notchscreenview.Models.QuickSettingType
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

object NotchPanelUpdater {

    /**
     * Source for loadQuickSettings; while this is null, that method yields an empty list.
     */
    var prefs: SharedPreferences? = null

    var notificationManager: NotificationManager? = null

    var lastUpdateTime: Long = 0L

    /**
     * Entries may be null; refreshQuickSettings flips their isEnabled flags in place before
     * handing the non-null ones to the adapter.
     */
    var quickSettings: List<QuickSetting?> = mutableListOf()

    /**
     * Order matters: item i fills logo and title slot i, so only the first five entries get a
     * slot.
     */
    var appItems: ArrayList<AppItem> = ArrayList()

    // App shortcut slot views in the expanded panel
    val logoIds   = intArrayOf(R.id.firstlogo,   R.id.secondlogo,  R.id.thirdlogo,  R.id.fourthlogo,  R.id.fifthlogo)
    /**
     * Parallel to logoIds, with the same five slot positions.
     */
    val titleIds  = intArrayOf(R.id.firstTitle,  R.id.secondTitle, R.id.thirdTitle, R.id.fourthTitle, R.id.fifthTitle)

    // ── Entry point ───────────────────────────────────────────────────────────
    suspend fun refreshPanel(scope: CoroutineScope, context: Context) {
        // Runs before the readiness check, so the views are bound even when the method returns at
        // the next step.
        NotchViewHolder.bindExpandedPanel(context)
        // If the panel is not ready, nothing else is refreshed, including the quick settings,
        // volume bar and popup.
        if (!withContext(Dispatchers.IO) { NotchAnimator.isExpandedPanelReady(context) }) return
        withContext(Dispatchers.IO) { NotchAnimator.prepareExpandedPanel(context) }
        // The extra section is bound only when enabled and is hidden otherwise.
        if (withContext(Dispatchers.IO) { NotchAnimator.isExtraSectionEnabled(context) }) {
            withContext(Dispatchers.IO) { NotchAnimator.bindExtraSection(context) }
        } else {
            NotchAnimator.extraSection?.visibility = View.GONE
        }

        // Show / hide app-shortcut row
        val appLL = MyAccesibilityService.mFloatingBigView?.findViewById<View>(R.id.appLL)
        appLL?.visibility = if (appItems.isEmpty()) View.GONE else View.VISIBLE

        // Clear existing logos
        logoIds.forEach { id ->
            MyAccesibilityService.mFloatingBigView?.findViewById<ImageView>(id)?.let {
                // Clearing every slot first means slots past appItems.size end up empty instead of
                // keeping an earlier icon.
                try { Glide.with(context).clear(it) } catch (_: Exception) {}
            }
        }

        // Load new logos
        appItems.forEachIndexed { index, item ->
            val pkg = item?.packageName ?: return@forEachIndexed
            // The try is per item, so a missing package or an index beyond the five slots skips
            // only that item.
            try {
                val logoIv = MyAccesibilityService.mFloatingBigView?.findViewById<ImageView>(logoIds[index])
                if (logoIv != null) {
                    val res = context.packageManager.getApplicationIcon(pkg)
                    Glide.with(context).load(res).override(150, 150).into(logoIv)
                }
            } catch (_: Exception) {}
        }

        // Clear titles then set real values
        titleIds.forEach { id ->
            MyAccesibilityService.mFloatingBigView?.findViewById<TextView>(id)?.text = ""
        }
        // This try wraps the whole loop, so with six apps the sixth index throws and ends the loop
        // after the first five titles are set.
        try {
            appItems.forEachIndexed { index, item ->
                MyAccesibilityService.mFloatingBigView
                    ?.findViewById<TextView>(titleIds[index])
                    ?.text = item?.appName
            }
        } catch (_: Exception) {}

        // Quick settings list visibility
        NotchViewHolder.listView?.visibility = if (quickSettings.isEmpty()) View.GONE else View.VISIBLE

        // AudioManager for volume bar
        if (AudioHolder.audioManager == null) {
            // The manager is fetched once and cached in AudioHolder for later calls.
            AudioHolder.audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        }

        refreshQuickSettings(scope, context)

        NotchViewHolder.expandedVisibleLayout?.visibility = View.GONE

        // Init AudioManager if needed
        if (AudioHolder.audioManager == null) {
            AudioHolder.audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
        }

        // Volume progress bar
        try {
            NotchViewHolder.volumeProgressBar?.apply {
                val am = AudioHolder.audioManager
                // Without an AudioManager, max, min and progress all fall back to 0; any exception
                // from the setters is swallowed.
                max = am?.getStreamMaxVolume(AudioManager.STREAM_MUSIC) ?: 0
                min = am?.getStreamMinVolume(AudioManager.STREAM_MUSIC) ?: 0
                progress = am?.getStreamVolume(AudioManager.STREAM_MUSIC) ?: 0
            }
        } catch (_: Exception) {}

        NotchController.refresh()

        // Notification counter popup
        val latestList = MyAccesibilityService.latestNotificationList
        // With no notifications the popup is hidden only if lastResult says it was shown, using
        // the View.VISIBLE (0) and View.GONE (8) values, and the filter checks below are skipped.
        if (latestList.isNullOrEmpty()) {
            if (NotchViewHolder.lastResult == 0) {
                NotchViewHolder.rootLayout?.visibility = View.GONE
                NotchViewHolder.lastResult = 8
            }
            return
        }

        // The counter shows the list size, for example three notifications show 3.
        NotchViewHolder.appNameText?.text = MyAccesibilityService.latestNotificationList?.size.toString()
        // Only the first notification's icon is used, and the avatar view's own context drives the
        // Glide load.
        val topNotif = MyAccesibilityService.latestNotificationList?.let { it.firstOrNull() }
        val drawable = topNotif?.icon
        drawable?.let { d ->
            (NotchViewHolder.avatarImage?.context)?.let { ctx ->
                NotchViewHolder.avatarImage?.let { avatar ->
                    Glide.with(ctx).load(d).override(100, 100).into(avatar)
                }
            }
        }

        // Without a notification filter, the popup is shown whenever there are notifications.
        val hasFilter = scope.async(Dispatchers.IO) { NotchAnimator.hasNotificationFilter(context) }.await()
        if (!hasFilter) {
            NotchViewHolder.rootLayout?.visibility = View.VISIBLE
            NotchViewHolder.lastResult = 0
            return
        }

        val matchesFilter = withContext(Dispatchers.IO) { NotchAnimator.matchesNotificationFilter(context) }
        // With a filter, the popup shows only when the filter is active and the notifications
        // match; matchesFilter is read even when the filter is inactive.
        if (withContext(Dispatchers.IO) { NotchAnimator.isNotificationFilterActive(context) } && matchesFilter) {
            NotchViewHolder.rootLayout?.visibility = View.VISIBLE
            NotchViewHolder.lastResult = 0
        } else {
            NotchViewHolder.rootLayout?.visibility = View.GONE
            NotchViewHolder.lastResult = 8
        }
    }

    /** Reads each quick setting's state and shows it on the panel's tiles. */
    suspend fun refreshQuickSettings(scope: CoroutineScope, context: Context) {
        // Looks up the tile by enum name and sets its flag; a type missing from quickSettings is
        // ignored.
        val updateSetting: (QuickSettingType, Boolean) -> Unit = { type, enabled ->
            findQuickSetting(type.name)?.isEnabled = enabled
        }

        // Read quick setting states on IO, then update the adapter
        val (states, ringerMode) = scope.async(Dispatchers.IO) {
            // The read runs on IO, and its result is split into indexed boolean states and a
            // ringer mode.
            NotchController.readQuickSettingStates(context)
        }.await()
        try {
            // Indices 0 to 8 map to fixed setting types; if states is shorter, the exception stops
            // the updates at that index and the remaining tiles keep their old state.
            updateSetting(QuickSettingType.HOTSPOT, states[0])
            updateSetting(QuickSettingType.LOCATION, states[1])
            updateSetting(QuickSettingType.WIFI, states[2])
            updateSetting(QuickSettingType.BLUETOOTH, states[3])
            updateSetting(QuickSettingType.AIRPLANE_MODE, states[4])
            updateSetting(QuickSettingType.DARK_MODE, states[5])
            updateSetting(QuickSettingType.MOBILE_DATA, states[6])
            // Torch comes from NotchController's field rather than from the states that were read.
            updateSetting(QuickSettingType.TORCH, NotchController.torchEnabled)
            updateSetting(QuickSettingType.DND, states[7])
            updateSetting(QuickSettingType.ORIENTATION, states[8])
            // MUTE is on for any ringer mode but 2 and VIBRATE only for 1, so mode 1 turns both on
            // and mode 0 turns on only MUTE.
            updateSetting(QuickSettingType.MUTE, ringerMode != 2)
            updateSetting(QuickSettingType.VIBRATE, ringerMode == 1)
        } catch (_: Exception) {}

        // Null entries are dropped before the adapter sees the list.
        MyAccesibilityService.quickSettingsAdapter?.updateSettings(quickSettings.filterNotNull())
    }

    // ── Helpers ───────────────────────────────────────────────────────────────
    fun loadQuickSettings(): List<QuickSetting?> = try {
        // A missing key, null prefs or malformed JSON all give an empty mutable list; the result
        // is not stored in quickSettings here.
        val json = prefs?.getString("quick_setting_list", null)
        if (json != null) {
            Gson().fromJson(json, object : TypeToken<List<QuickSetting?>>() {}.type)
        } else mutableListOf()
    } catch (_: Exception) { mutableListOf() }

    /**
     * Matches on the enum constant's name; with duplicates the first wins, and null entries never
     * match.
     */
    fun findQuickSetting(type: String): QuickSetting? =
        quickSettings.firstOrNull { it?.type?.name == type }
}
