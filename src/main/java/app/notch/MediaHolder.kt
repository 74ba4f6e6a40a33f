/*
 * Holds the music island's shared state as fields on one object, which other classes read and
 * write directly, and moves that state into the views. Each call to updateMedia reads the
 * MediaManager. If the player is not active, not playing, disabled, blocked, or has no title or
 * package, it falls back to refreshIsland. Otherwise it loads cover art when the package changes,
 * shows the island once, and pushes the title, app, volume, animations, info dots and progress to
 * NotchBg on the main dispatcher. Every call then ends by updating the play state and checking the
 * auto-hide timer, which may call autoHide. blurBitmap makes the blurred background copy of the
 * art.
 */
package app.notch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.media.AudioManager
import android.os.SystemClock
import android.os.UserManager
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.text.TextUtils
import android.view.View
import app.keywords.AppPrefs
import app.keywords.PreferenceStore as PrefsHelper
import utils.TimePrefs
import com.zentenix.notchscreenview.service.MediaManager
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object MediaHolder {

    /**
     * Package the cover art was last loaded for. When the current package differs, updateMedia
     * loads new art. It is cleared when the same title starts coming from another package.
     */
    @JvmField
    var lastMediaPkg = ""

    /**
     * When false, updateMedia sends no position or duration to the progress bar.
     */
    @JvmField
    var showProgress: Boolean = true

    /**
     * One-shot switch: the next updateMedia that reaches the progress step skips one push and sets
     * this back to false.
     */
    @JvmField
    var skipProgressOnce = false

    /**
     * Source of the activity flag, title, package, cover and position. While it is null,
     * updateMedia sees music as inactive and only calls refreshIsland.
     */
    @JvmField
    var mediaManager: MediaManager? = null

    /**
     * Title last handed to NotchBg.showMusicTitle, or "" after the empty-title placeholder was
     * shown.
     */
    @JvmField
    var currentTitle: String? = ""

    /**
     * Title seen by the previous update. Together with lastMediaPkg it detects the same track
     * moving to another player.
     */
    @JvmField
    var lastTitle = ""

    /**
     * Set to "Unknown" once the empty-title placeholder is shown, so later empty titles don't show
     * it again. It is cleared when the track moves to another player.
     */
    @JvmField
    var titleState = ""

    /**
     * While false, updateMedia calls showIsland before it pushes the title.
     */
    @JvmField
    var mediaShown = false

    /**
     * Copied from the manager on each update. An empty title together with an empty description
     * ends the update before lastTitle changes.
     */
    @JvmField
    var description: String? = ""

    @JvmField
    var coverShown = false

    /**
     * While false and the big music layout is visible, updateMedia starts the music Lottie if the
     * volume is above zero.
     */
    @JvmField
    var lottieStarted = false

    /** True while the big music Lottie runs for the expanded player. */
    @JvmField
    var isAnimationRunning = false

    /** Title last written to the player, so the same title is not written again on each tick. */
    @JvmField
    var displayedTitle: String? = ""

    /** The progress text counts down when the user switched it to the remaining time. */
    val showRemainingTime: Boolean
        get() = MediaState.showRemaining

    /** The same remaining-time switch, under the names the progress code uses. */
    var showRemaining: Boolean
        get() = MediaState.showRemaining
        set(value) { MediaState.showRemaining = value }
    /**
     * Read-only aliases of MediaState.showRemaining. None of them keeps its own copy, so all of
     * them always agree.
     */
    val isRemainingTimeShown: Boolean get() = MediaState.showRemaining
    val isCountdown: Boolean get() = MediaState.showRemaining

    /** Package of the app that plays the current track. */
    val musicAppPackage: String? get() = MediaState.musicPackage

    @JvmField
    var currentArtist: String? = ""

    /** Last text written to the title view of the music island. */
    @JvmField
    var lastText: String? = ""

    /** True while the user drags the progress bar, so progress pushes don't move it. */
    @JvmField
    var isTracking = false

    /** Set once a seek from the progress bar reached the player. */
    @JvmField
    var seekCompleted = false

    @JvmField
    var isMusicAnimating = false

    /** The music Lottie must go back to frame 0 the next time the music layout shows. */
    @JvmField
    var needsLottieReset = false

    /**
     * Both of these forward their arguments unchanged to applyCover.
     */
    suspend fun applyArtwork(context: Context?, bitmap: Bitmap?, drawable: Drawable?) = applyCover(context, bitmap, drawable)
    suspend fun updateArtwork(context: Context?, bitmap: Bitmap?, drawable: Drawable?) = applyCover(context, bitmap, drawable)

    /** The blurred copy of the art used as the player background. */
    fun cacheBitmap(context: Context, bitmap: Bitmap): Bitmap = blurBitmap(context, bitmap)

    /** Loads the track art into the island's music views. */
    object artLoader {
        // Forwards its arguments to the top-level musicArtLoader.
        suspend fun loadAlbumArt(context: Context, bitmap: Bitmap?, drawable: Drawable?) =
            musicArtLoader(context, bitmap, drawable)
    }

    /**
     * Blurs at 30% size and scales back up. For example, 500x400 becomes 150x120, is blurred with
     * radius 18, and is returned at 500x400, so the blur spreads wider than radius 18 at full size
     * would. On any exception the input bitmap comes back unblurred. For example, a side of 3 px
     * scales to 0 (3 * 0.3 = 0.9, truncated), which the scaler rejects.
     */
    @JvmStatic
    fun blurBitmap(context: Context, bitmap: Bitmap): Bitmap {
        return try {
            val smallBitmap = Bitmap.createScaledBitmap(
                bitmap,
                (bitmap.width * 0.3f).toInt(),
                (bitmap.height * 0.3f).toInt(),
                true
            )

            // A RenderScript context is created for each call and destroyed after the result has
            // been copied out.
            val rs = RenderScript.create(context)

            val input = Allocation.createFromBitmap(rs, smallBitmap)
            // The output allocation takes the input's type, so it has the same size and pixel
            // layout.
            val output = Allocation.createTyped(rs, input.type)

            // The intrinsic works on four 8-bit channels per pixel.
            val script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs))
            script.setRadius(18f)

            script.setInput(input)
            script.forEach(output)

            // The blurred pixels overwrite the scaled copy, which is then scaled back to the
            // source size.
            output.copyTo(smallBitmap)

            rs.destroy()
            Bitmap.createScaledBitmap(
                smallBitmap,
                bitmap.width,
                bitmap.height,
                true
            )

        } catch (e: Exception) {
            bitmap
        }
    }

    /**
     * Acts only when every listed small and big layout is in a state other than 0, the visible
     * state. It then clears the timer, decides between making the island clickable and hiding it
     * in the background, and applies that choice on the main thread.
     */
    @JvmStatic
    suspend fun autoHide() {
        // only when no small or big island layout is visible
        if (MyAccesibilityService.reSmallMapLayout_visibility != 0
            && MyAccesibilityService.lottieLockUnlock_visibility != 0
            && MyAccesibilityService.relSmallMusicLayout_visibility != 0
            && MyAccesibilityService.back2SmallRoundNotif_visibility != 0
            && MyAccesibilityService.relSmallAlarmLayout_visibility != 0
            && MyAccesibilityService.relSmallStopWatchLayout_visibility != 0
            && MyAccesibilityService.relSmallTimerLayout_visibility != 0
            && MyAccesibilityService.relSmallTorchLayout_visibility != 0
            && MyAccesibilityService.relSmallScreenRecordLayout_visibility != 0
            && ExtraViews.layoutVisibility != 0
            && NotchViews.expandedVisibility != 0
            && NotchViews.bigMusicVisibility != 0
            && NotchViews.bigAlarmVisibility != 0
            && NotchViews.bigTimerVisibility != 0
            && NotchViews.bigStopWatchVisibility != 0
            && NotchViews.bigTorchVisibility != 0
            && NotchViews.bigScreenRecordVisibility != 0
            && NotchViews.bigMapVisibility != 0
            && NotchViews.bigChargingVisibility != 0
            && NotchViews.bigCallVisibility != 0
            && NotchViews.bigNotificationVisibility != 0
            && NotchViews.bigBluetoothVisibility != 0
            && NotchViews.bigVolumeVisibility != 0
            && NotchViews.bigBrightnessVisibility != 0
            && NotchViews.bigLockVisibility != 0
            && NotchViews.bigBatteryVisibility != 0
            && NotchViews.bigSilentVisibility != 0
            && NotchViews.bigHotspotVisibility != 0
            && NotchViews.bigAirplaneVisibility != 0
            && NotchViews.bigWifiVisibility != 0
            && NotchViews.bigRingerVisibility != 0
        ) {

            // -1 marks the timer as spent. updateMedia ignores 0 and -1, so autoHide runs once
            // until a new timestamp is set.
            AutoHideState.autoHideTimestamp = -1L

            val context = MyAccesibilityService.context
            if (context != null) {
                try {
                    // The preferences are loaded only once, and only when a service context
                    // exists. Any failure leaves TimePrefs.prefs as it was.
                    if (TimePrefs.prefs == null) {
                        val userManager = context.getSystemService("user") as UserManager?
                        TimePrefs.prefs = if (userManager != null && userManager.isUserUnlocked) {
                            context.getSharedPreferences("time_pref_key", 0)
                        } else {
                            // before the first unlock only device protected storage is readable
                            context.createDeviceProtectedStorageContext()
                                ?.getSharedPreferences("time_pref_key", 0)
                        }
                    }
                } catch (e: Exception) {
                }
            }

            // Missing preferences or a read failure count as false, which picks the background
            // hide.
            val clickable = try {
                TimePrefs.prefs?.getBoolean("key_clickable_while_auto_hide", false) ?: false
            } catch (e: Exception) {
                false
            }

            withContext(Dispatchers.Main) {
                // The service is read again on the main thread. If it is null, nothing is changed.
                val newService = MyAccesibilityService.context ?: return@withContext

                if (clickable) {
                    NotchBg.islandClickabe(newService)
                } else {
                    NotchBg.autoHideIslandInBackground(newService)
                }
            }
        }
    }

    /**
     * Hands the music switch to NotchViews.updateMusicIsland on the main thread. updateMedia uses
     * it whenever the current state should not show a track.
     */
    @JvmStatic
    suspend fun refreshIsland(enabled: Boolean) {
        withContext(Dispatchers.IO) {
            withContext(Dispatchers.Main) {
                val service = MyAccesibilityService.context ?: return@withContext
                NotchViews.updateMusicIsland(enabled, service)
            }
        }
    }

    suspend fun updateMedia() {
        try {
            // A null manager, a null audio manager or a failed read all count as inactive.
            val active: Boolean = try {
                mediaManager?.audioManager?.isMusicActive ?: false
            } catch (e: Exception) {
                false
            }

            // Music defaults to enabled, while the island itself (below) defaults to disabled.
            val musicEnabled: Boolean =
                PrefsHelper.getBoolean(MyAccesibilityService.context, "isMusicEnabled", true)

            // The labeled block lets each early return skip only the track handling. The
            // play-state and auto-hide checks after the block still run on every call.
            run media@{
                if (!active) {
                    refreshIsland(musicEnabled)
                    return@media
                }

                // Only an exact true counts as playing. A null result from a missing manager falls
                // back like a stopped player.
                val playing = mediaManager?.checkMedia()
                if (playing != true) {
                    refreshIsland(musicEnabled)
                    return@media
                }

                val title = mediaManager?.title
                val pkg = mediaManager?.mediaPkg
                val desc = mediaManager?.description
                val islandEnabled =
                    PrefsHelper.getBoolean(MyAccesibilityService.context, "isIslandEnabled", false)

                // Every condition must hold to show a track. For example, package "p" is skipped
                // when "music_p" is stored as true.
                if (!(mediaManager?.audioManager != null
                            && islandEnabled
                            && musicEnabled
                            && !TextUtils.isEmpty(title)
                            && !TextUtils.isEmpty(pkg)
                            // MusicBlockAppsActivity keeps blocked players under "music_<package>"
                            && !AppPrefs.getBoolean(MyAccesibilityService.context, "music_$pkg", false))
                ) {
                    refreshIsland(musicEnabled)
                    return@media
                }

                // the same track now comes from another player
                if (pkg != lastMediaPkg && title == lastTitle) {
                    lastTitle = ""
                    titleState = ""
                    lastMediaPkg = ""
                    refreshIsland(musicEnabled)
                    return@media
                }

                // Art loads only on a package change. The bitmap and app icon are fetched on IO
                // and applied on the main thread. Failures are swallowed, yet lastMediaPkg is
                // still updated, so that package's art is not tried again.
                if (pkg != lastMediaPkg) {
                    val context = MyAccesibilityService.context
                    if (context != null) {
                        try {
                            val bitmap = withContext(Dispatchers.IO) {
                                mediaManager?.coverImage
                            }
                            val drawable = withContext(Dispatchers.IO) {
                                context.packageManager.getApplicationIcon(pkg.orEmpty())
                            }
                            try {
                                withContext(Dispatchers.Main) {
                                    applyCover(context, bitmap, drawable)
                                }
                            } catch (e: Exception) {
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // Updated even when no context was available.
                    lastMediaPkg = pkg ?: ""
                }

                description = desc
                if (title.toString().isEmpty() && description.toString().isEmpty()) {
                    return@media
                }
                lastTitle = title.toString()
                // the small music island comes up for the playing track (showIsland had no caller),
                // its panel bound first so the first track's title reaches it
                if (!mediaShown) withContext(Dispatchers.Main) { showIsland(MyAccesibilityService.context) }

                // A non-empty title differing from titleState is pushed. An empty title shows the
                // placeholder only while titleState is not "Unknown".
                if (title != null && title.isNotEmpty() && title != titleState) {
                    currentTitle = title
                    withContext(Dispatchers.Main) {
                        NotchBg.showMusicTitle(title, pkg)
                    }
                } else if ((title == null || title.isEmpty()) && titleState != "Unknown") {
                    currentTitle = ""
                    withContext(Dispatchers.Main) {
                        NotchBg.showEmptyTitle(musicEnabled)
                    }
                    titleState = "Unknown"
                }

                // The app indicator is refreshed on every pass that gets this far.
                withContext(Dispatchers.Main) {
                    NotchBg.updateMusicApp(pkg)
                }

                // Wall-clock gap since the last event. With an event at 1000 ms, a call at 1400 ms
                // skips the volume and animation work, and a call at 1600 ms runs it.
                if (System.currentTimeMillis() - AutoHideState.lastEventTime >= 600L) {
                    // Volume is pushed when the small music layout or the collapsed layout is not
                    // visible, and only if none of the map, stopwatch, screen record, timer or
                    // torch small layouts is visible.
                    if (MyAccesibilityService.relSmallMusicLayout_visibility != 0
                        || MyAccesibilityService.layoutCollapsed_visibility != 0
                    ) {
                        // The AudioManager is cached in AudioManagerHolder on first need and
                        // shared by all three volume reads below.
                        if (AudioManagerHolder.audioManager == null) {
                            AudioManagerHolder.audioManager =
                                MyAccesibilityService.context?.getSystemService("audio") as? AudioManager
                        }
                        // Without an audio manager the volume reads as 0.
                        val volume = AudioManagerHolder.audioManager?.getStreamVolume(3) ?: 0
                        if (MyAccesibilityService.reSmallMapLayout_visibility != 0
                            && MyAccesibilityService.relSmallStopWatchLayout_visibility != 0
                            && MyAccesibilityService.relSmallScreenRecordLayout_visibility != 0
                            && MyAccesibilityService.relSmallTimerLayout_visibility != 0
                            && MyAccesibilityService.relSmallTorchLayout_visibility != 0
                        ) {
                            withContext(Dispatchers.Main) {
                                NotchBg.updateVolume(volume)
                            }
                        }
                    }

                    // With the big music layout visible, the big Lottie is started if
                    // lottieStarted is false and volume is above 0. Otherwise the small animation
                    // runs when the small round music view is visible, no notification is showing,
                    // volume is above 0 and the animation preference is on.
                    if (NotchViews.bigMusicVisibility == 0) {
                        try {
                            if (!lottieStarted && NotchViews.musicLottie != null) {
                                if (AudioManagerHolder.audioManager == null) {
                                    AudioManagerHolder.audioManager =
                                        MyAccesibilityService.context?.getSystemService("audio") as? AudioManager
                                }
                                if ((AudioManagerHolder.audioManager?.getStreamVolume(3) ?: 0) > 0) {
                                    withContext(Dispatchers.Main) {
                                        NotchBg.startMusicLottie()
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    } else {
                        if (MyAccesibilityService.back3SmallRoundMusic_visibility == 0 && !NotchNotif.isShowing) {
                            if (AudioManagerHolder.audioManager == null) {
                                AudioManagerHolder.audioManager =
                                    MyAccesibilityService.context?.getSystemService("audio") as? AudioManager
                            }
                            if ((AudioManagerHolder.audioManager?.getStreamVolume(3) ?: 0) > 0
                                && AppPrefs.isMusicAnimationEnabled(MyAccesibilityService.context)
                            ) {
                                withContext(Dispatchers.Main) {
                                    NotchBg.startSmallMusicAnimation()
                                }
                            }
                        }
                    }
                }

                // Set on every pass that reaches here, together with an info-dot update on IO.
                IslandFlags.needsRefresh = true
                withContext(Dispatchers.IO) {
                    NotchBg.updateInfoDots(true)
                }

                if (NotchViews.musicProgressVisibility == 0) {
                    withContext(Dispatchers.Main) {
                        NotchBg.showMusicProgress()
                    }
                }

                // progress bar of the music player
                try {
                    // Position and duration are read from the manager and may be null. They are
                    // passed on unchanged.
                    if (showProgress) {
                        val position: Long? = mediaManager?.currentPosition
                        val duration: Long? = mediaManager?.progressFull
                        if (!skipProgressOnce) {
                            withContext(Dispatchers.Main) {
                                NotchBg.updateProgress(position, duration)
                            }
                        } else {
                            skipProgressOnce = false
                        }
                    }
                } catch (e: Exception) {
                }
            }

            // Runs after the labeled block even on its early returns, with the activity flag read
            // at the start. It needs both the 600 ms gap and a visible big music layout.
            if (System.currentTimeMillis() - AutoHideState.lastEventTime >= 600L
                && NotchViews.bigMusicVisibility == 0
            ) {
                withContext(Dispatchers.Main) {
                    NotchBg.updatePlayState(active)
                }
            }

            // The timer uses elapsedRealtime and fires 50 ms early. With a period of 3000 and a
            // timestamp of 10000, autoHide runs once the time is at least 12950. 0 and -1 mean no
            // timer is pending.
            try {
                if (AppPrefs.isAutoHideEnabled(MyAccesibilityService.context)) {
                    val timestamp = AutoHideState.autoHideTimestamp
                    if (timestamp != 0L && timestamp != -1L) {
                        val autoHidePeriod = AppPrefs.getAutoHidePeriod(MyAccesibilityService.context)
                        val currentTime = SystemClock.elapsedRealtime()
                        val autoHideTimeStamp = AutoHideState.autoHideTimestamp
                        if (autoHideTimeStamp != 0L && autoHideTimeStamp != -1L
                            && currentTime - autoHideTimeStamp >= autoHidePeriod - 50
                        ) {
                            autoHide()
                        }
                    }
                }
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Order matters: views are inflated and the island is marked as not showing before
     * canShowIsland is asked on IO. If the answer is no, nothing else runs. Otherwise the layout
     * is prepared, a visible expanded view is collapsed to GONE, and the media island is shown on
     * IO.
     */
    suspend fun showIsland(context: Context?) {
        NotchViews.inflateViews(context)
        AutoHideState.setShowing(false)
        val ready = withContext(Dispatchers.IO) {
            NotchBg.canShowIsland(context)
        }
        if (!ready) {
            return
        }
        LayoutController.prepareLayout()
        if (NotchViews.expandedVisibility == 0) {
            NotchViews.expandedView?.visibility = View.GONE
            NotchViews.expandedVisibility = View.GONE
            NotchViews.expandedBackground?.visibility = View.GONE
        }
        withContext(Dispatchers.IO) {
            NotchBg.showMediaIsland()
        }
    }

    /**
     * Views are inflated only when they are neither marked ready nor have a root layout. They are
     * then marked ready before the cover is set on the main thread.
     */
    suspend fun applyCover(context: Context?, bitmap: Bitmap?, drawable: Drawable?) {
        if (!NotchViews.viewsReady && NotchViews.rootLayout == null) {
            NotchViews.inflateViews(context)
        }
        NotchViews.viewsReady = true
        withContext(Dispatchers.Main) {
            NotchBg.setCover(context, bitmap, drawable)
        }
    }
}
