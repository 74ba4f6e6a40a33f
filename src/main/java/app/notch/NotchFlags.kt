/*
 * Keeps shared notch-island notification state in one singleton and edits the notification list
 * held in MyAccesibilityService.latestNotificationList. Each removal path (duplicates,
 * premium-only entries, one posted notification, a whole package) copies the list, filters the
 * copy, posts a UiUpdateTask to the pager and stores the copy back. showLatestNotification chooses
 * between the small notch layout and the expanded card, then calls bindExpandedNotification to
 * fill the card from the first list entry. Timestamps gate removals, and two main-looper handlers
 * each hold one pending task, which is cancelled before a new one is posted.
 */
package app.notch

import com.zentenix.notchscreenview.helpers.EventLogger
import android.content.Context
import android.content.res.ColorStateList
import android.util.TypedValue
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.UserManager
import android.service.notification.StatusBarNotification
import android.view.View
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.TextSettingsActivity
import com.zentenix.notchscreenview.enumClass.SmallNotchAnimateSizeEnum
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.sdp.R as SdpR
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import prefs.TimePrefs

/**
 * Process-wide holder, so every field here is shared by all callers. The visibility ints it
 * compares against follow Android's View constants: 0 is VISIBLE and 8 is GONE.
 */
object NotchFlags {
    /**
     * Main-looper handler and task that reset the expanded card 5000 ms after
     * showLatestNotification binds it. Any earlier task is cancelled first, so only the latest one
     * fires. bindExpandedNotification cancels the task in large mode, which keeps the large card
     * open.
     */
    @JvmField var autoCloseHandler: Handler? = null
    @JvmField var autoCloseTask: ViewResetTask? = null
    /**
     * Last bell state that was drawn. Both fields start as null, so the first bind always sets the
     * bell icon and its tint.
     */
    @JvmField var lastSilent: Boolean? = null
    @JvmField var lastTintColor: Int? = null
    /**
     * Debounce for removals. Each matching removal cancels the pending HideRunnable(7) and posts a
     * new one 1000 ms later.
     */
    @JvmField var refreshHandler: Handler? = null
    @JvmField var refreshTask: HideRunnable? = null
    @JvmField var selectedId: String = "0"
    @JvmField var notifShown: Boolean = false
    /**
     * lastPostedAt is compared with System.currentTimeMillis in removeNotification, so it must be
     * stored in the same clock.
     */
    @JvmField var lastUpdateAt: Long = 0
    @JvmField var pendingRefresh: Boolean = false
    @JvmField var lastPostedAt: Long = 0
    /** True while a notification is opened from the island. */
    @JvmField var isNotifOpen = false
    /** Set while a hide or a replacement of the shown notification runs; animations shorten. */
    @JvmField var isHiding = false
    @JvmField var isReplacing = false
    @JvmField var suppressTouch = false
    @JvmField var enabled = false
    @JvmField var active = false
    @JvmField var pendingResult: Any? = null
    /** Key of the notification whose code was offered for copying. */
    @JvmField var copyKey: String? = null
    /** elapsedRealtime of the last tap on the default layout (600 ms double-tap guard). */
    @JvmField var lastDefaultTapTime: Long = 0
    /** System.currentTimeMillis stamps. */
    @JvmField var lastNotifCloseTime: Long = 0
    @JvmField var lastClickTime: Long = 0
    @JvmField var lastReplyTime: Long = 0

    /** A reply was sent from the island: removals in the next second are its own update. */
    @JvmStatic
    fun markReplied(data: NotificationData?, sbn: StatusBarNotification?) {
        lastReplyTime = System.currentTimeMillis()
    }

    @JvmStatic
    fun postPagerUpdate(data: NotificationData) {
        val latestNotificationList = MyAccesibilityService.latestNotificationList
        val snapshot = Ref.ObjectRef<ArrayList<NotificationData>?>()
        // Copies the list so the posted task does not see later edits made to the shared list. A
        // null list gives a null snapshot.
        snapshot.element = latestNotificationList?.let { ArrayList(it) }
        val page2Current = NotchViewHolder.notifPager?.currentItem ?: 0
        val lastIndex = (snapshot.element?.size ?: 0) - 1
        // Clamps to 0..size-1, or to 0..0 when the list is empty or null. Example: a list of 3
        // with currentItem 5 gives 2; an empty list gives lastIndex -1, so the range becomes 0..0
        // and the index is 0.
        val safeAddIndex = page2Current.coerceIn(
            0,
            if (lastIndex < 0) 0 else lastIndex
        )
        NotchViewHolder.notifPager?.post(UiUpdateTask(snapshot.element, 6, safeAddIndex))

    }

    @JvmStatic
    fun removePremiumNotifications() {
        var remaining: ArrayList<NotificationData>
        try {
            if (MyAccesibilityService.latestNotificationList?.any { it.showOnlyPremiumButton } == true) {
                remaining = ArrayList(MyAccesibilityService.latestNotificationList ?: ArrayList())
                remaining.removeIf {
                    it.showOnlyPremiumButton
                }
                try {
                    // The pager task is queued on the UI thread while the shared list is replaced
                    // straight after. Both therefore carry the same filtered copy, whichever runs
                    // first.
                    NotchViewHolder.notifPager?.post(UiUpdateTask(
                        remaining,
                        2
                    ))
                } catch (e: Exception) {
                }
                MyAccesibilityService.latestNotificationList = remaining
                // Refreshes the notch on the main dispatcher once the shared list already holds
                // the filtered copy.
                CoroutineScope(Dispatchers.Main).launch { NotchUpdateTask.run() }
            }
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun removeDuplicates(notificationData: NotificationData, statusBarNotification: StatusBarNotification) {
        try {

            val latestNotificationList = MyAccesibilityService.latestNotificationList
            var arrayList: ArrayList<NotificationData>? = null
            arrayList = latestNotificationList?.let { ArrayList(it) }

            val trigPackage = notificationData.pkgname
            // Titles are trimmed on both sides of the comparison, so "Anna " and "Anna" count as
            // equal. Two null titles also match, because null == null.
            val trigTitle = notificationData.title
                ?.trim()
            // Reads the notification template name from the extras. Entries whose template is
            // missing match an incoming notification whose template is missing as well.
            val trigTemplate = statusBarNotification.notification?.extras?.getString("android.template")

            // same app, same title and same notification template
            val duplicates = arrayList?.filter { item ->
                item.pkgname == trigPackage &&
                        item.title?.trim() == trigTitle &&
                        item.statusBarNotification?.notification?.extras?.getString(
                            "android.template"
                        ) == trigTemplate
            }
            if (!duplicates.isNullOrEmpty()) {
                // Each duplicate is removed from the copy and then cancelled by key through
                // FloatingNotifService. A failure on one key is swallowed, so the loop still
                // handles the rest.
                for (item in duplicates) {
                    arrayList?.remove(item)
                    try {

                        item.statusBarNotification?.key?.let {
                            FloatingNotifService.removeNotificationFromBar(
                                it
                            )
                        }

                    } catch (ex: Exception) {

                    }
                }
            }
            // Stores the filtered copy even when nothing matched, which replaces the shared list
            // with an equal copy.
            MyAccesibilityService.latestNotificationList = arrayList
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun removeNotification(notification: StatusBarNotification) {
        try {
            // Removals are ignored within 1000 ms of lastReplyTime or within 500 ms of the
            // last post. For example, a removal 400 ms after a post is dropped, so the list is
            // left unchanged.
            if (System.currentTimeMillis() - lastReplyTime <= 1000 || System.currentTimeMillis() - lastPostedAt <= 500) {
                return
            }
            // A null list ends the call, so no NotchUpdateTask is launched in that case.
            val latest = MyAccesibilityService.latestNotificationList ?: return
            val snapshot = ArrayList(latest)
            if (snapshot.isNotEmpty()) {
                val list = ArrayList<NotificationData>()
                var contais = false
                // The first pass only checks whether any entry matches. The list is rebuilt and
                // the refresh rescheduled only when one does.
                for (item in snapshot) {
                    val n = item.statusBarNotification
                    if (n != null && n.id == notification.id &&
                        n.tag == notification.tag &&
                        n.packageName == notification.packageName) {
                        contais = true
                        break
                    }
                }
                if (contais) {
                    // The second pass keeps every entry that does not match. When several entries
                    // share id, tag and package, all of them are removed.
                    for (item in snapshot) {
                        val n = item.statusBarNotification
                        if (!(n != null && n.id == notification.id &&
                                    n.tag == notification.tag &&
                                    n.packageName == notification.packageName)) {
                            list.add(item)
                        }
                    }
                    MyAccesibilityService.latestNotificationList = ArrayList(list)
                    // Debounce. Two removals 300 ms apart cancel the first HideRunnable, so a
                    // single one runs 1000 ms after the second removal.
                    refreshTask?.let {
                        refreshHandler?.removeCallbacks(it)
                    }
                    if (refreshHandler == null) {
                        refreshHandler = Handler(
                            Looper.getMainLooper()
                        )
                    }
                    val runner = HideRunnable(7)
                    refreshTask = runner
                    refreshHandler?.postDelayed(runner, 1000)
                }
            }
            // Runs for any non-null list that got past the time guard, even when no entry matched.
            CoroutineScope(Dispatchers.Main).launch { NotchUpdateTask.run() }
        } catch (e2: Exception) {
        }
    }

    @JvmStatic
    suspend fun showNotification(context: Context?, force: Boolean) {
        showLatestNotification(context, force, false)
    }


    /**
     * Fills the expanded card from the first list entry, picking text, fonts, icons, the bell, the
     * picture layouts, click listeners and the action buttons. It returns early when the service
     * context or the list entry is missing. It must run on the main thread, because it touches
     * views directly and only moves preference reads to Dispatchers.IO.
     */
    suspend fun bindExpandedNotification(isUpdate: Boolean, tintColor: Int, silent: Boolean) {
        val ctx = MyAccesibilityService.context ?: return
        NotchController.lastShownAt = SystemClock.elapsedRealtime()

        val data: NotificationData = MyAccesibilityService.latestNotificationList?.firstOrNull() ?: return

        // Any notif_style other than the default notif_1 means the small layout is shown instead
        // of the card.
        val smallOnly = withContext(Dispatchers.IO) { app.keywords.PreferenceStore.getString(ctx, "notif_style", "notif_1") != "notif_1" }
        // In small-only style a fresh show goes to the small layout. An update falls through and
        // refreshes the card only if it is already visible.
        if (smallOnly && !isUpdate) {
            NotchStateManager.showNotifLayout()
            return
        }
        // An update never opens the card; it only refreshes a card that is already visible.
        if (isUpdate && NotchViewHolder.expandedLayoutVisibility != 0) return

        NotchViewHolder.inflateNotifViews(ctx)

        val title = data.title.orEmpty()
        val body  = data.text.orEmpty()
        val titleSize = withContext(Dispatchers.IO) { notificationTitleSizeLoader() }
        val textSize = withContext(Dispatchers.IO) { NotifTextSizeLoader2()() }
        NotchController.restoreRoundNotif = false
        NotchController.restoreSmallNotif = false
        NotchViewHolder.txtTitle?.text = title
        NotchViewHolder.txtText?.text = body
        // The text sizes stored on the text settings screen, as the notification list uses them.
        NotchViewHolder.txtTitle?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
        NotchViewHolder.txtText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize.toFloat())
        // and the font chosen there (TextSettingsActivity's table, as the notification list uses it).
        val font = TextSettingsActivity.fontOf(ctx, withContext(Dispatchers.IO) { FontStyleLoader2.load() })
        NotchViewHolder.txtTitle?.typeface = font
        NotchViewHolder.txtText?.typeface = font

        // The runner for data and kind 26 is posted to the body text view, so it runs after the
        // new text has been applied.
        NotchViewHolder.txtText?.post(DataRunnable(data, 26))

        // When the notification page is visible, the expanded block fades in unless it is already
        // fully visible and opaque. Cancelling a running animation first stops a half-finished
        // fade from overriding the new state.
        if (NotchViewHolder.notifPageVisibility == 0) {
            val fullyShown = NotchViewHolder.relExpandedNotif?.let { it.visibility == View.VISIBLE && it.alpha == 1.0f } == true
            if (!fullyShown) {
                NotchViewHolder.relExpandedNotif?.animate()?.cancel()
                NotchViewHolder.relExpandedNotif?.let { NotchAnimHelper.showAnimated(it, 30L) }
            }
            // Marks the small round or small notification views to be restored once the page is
            // closed, depending on what was on screen when it opened.
            if (NotchController.notifPageShown && MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE) NotchController.restoreRoundNotif = true
            if (NotchController.notifPageShown && !NotchController.isAnimating) NotchController.restoreSmallNotif = true
        } else {
            NotchController.notifPageShown = false
            // Sets the container height to the configured notch height plus 30 sdp. It calls
            // setHeight only when the height differs, so a repeated bind causes no extra layout
            // pass.
            val px = ctx.resources.getDimensionPixelSize(NotchDimensions.heightRes()) + ctx.resources.getDimensionPixelSize(SdpR.dimen._30sdp)
            if (NotchViewHolder.notchContainer?.height != px) NotchDimensions.setHeight(px)
            if (MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE) NotchController.restoreRoundMusic = true
            if (NotchViewHolder.relExpandedNotif?.visibility == View.VISIBLE) {
                NotchViewHolder.relExpandedNotif?.animate()?.cancel()
                NotchViewHolder.relExpandedNotif?.visibility = View.GONE
            }
            AlarmSupport.handleNotification(data)
            // The bottom view is loaded only for non-premium users. The frame is cleared and
            // hidden first in every case, so a user who became premium no longer sees the old
            // view.
            val showBottom = withContext(Dispatchers.IO) { !app.keywords.AppPrefs.isPremiumUser(ctx) }
            NotchViewHolder.bottomFrame?.removeAllViews()
            NotchViewHolder.relBottomLayout?.visibility = View.GONE
            if (showBottom) {
                BottomViewLoader.load(
                    ctx,
                    NotchViewHolder.relBottomLayout,
                    NotchViewHolder.bottomFrame,
                    NotchViewHolder.bottomPlaceholder
                )
            }
        }

        val pkg = data.appName.takeUnless { it.isNullOrEmpty() } ?: ""

        NotchViewHolder.txtAppName?.text = pkg
        NotchViewHolder.txtTime?.text   = MyUtils.getTimeAgo(MyAccesibilityService.context, data.time) ?: ""

        val iconDrawable: Drawable? = data.icon
        // For premium-only entries the premium drawable is used. Otherwise the large icon bitmap
        // is used, and the small icon when there is no large icon. The app-icon slot always gets
        // the small icon.
        var drawable: Drawable? = if (data.showOnlyPremiumButton) ContextCompat.getDrawable(
                ctx, R.drawable.ic_premium_white
            ) else data.largeIcon?.let { BitmapDrawable(ctx.resources, it) } ?: iconDrawable
        if (drawable == null) {
            drawable = iconDrawable
        }
        try {
            NotchViewHolder.imgAppIcon?.setImageDrawable(iconDrawable)
        } catch (e: Exception) {
        }
        try {
            NotchViewHolder.imgNotifIcon?.setImageDrawable(drawable)
        } catch (e: Exception) {
        }
        try {
            NotchViewHolder.imgSmallIcon?.setImageDrawable(drawable)
        } catch (e: Exception) {
        }

        // the bell icon is only redrawn when the silent state or the tint changes
        if (lastSilent != silent || lastTintColor != tintColor) {
            lastSilent = silent
            lastTintColor = tintColor
            if (silent) {
                NotchViewHolder.imgBell?.setImageResource(R.drawable.ic_notification_silent)
                NotchViewHolder.imgBell?.imageTintList = null
            } else {
                NotchViewHolder.imgBell?.setImageResource(R.drawable.ic_notification_on)
                NotchViewHolder.imgBell?.imageTintList = ColorStateList.valueOf(tintColor)
            }
        }
        NotchViewHolder.imgBellAlt?.visibility = View.GONE
        NotchViewHolder.imgBell?.visibility = View.VISIBLE

        // In large mode a big picture shows both picture layouts and uses pictureHeight; with no
        // picture both are hidden and defaultHeight is used. The stored visibility ints are
        // updated together with each animation, so repeated binds do not animate again.
        if (NotchController.isLargeNotif) {
            val targetH = if (data.bigPicture != null) NotchDimensions.pictureHeight() else NotchDimensions.defaultHeight()

            if (data.bigPicture != null) {
                if (NotchViewHolder.pictureLayoutVisibility != 0) {
                    NotchViewHolder.pictureLayout?.let {
                        NotchAnimHelper.showAnimated(it, 20L)
                    }
                    NotchViewHolder.pictureLayoutVisibility = 0
                }
                if (NotchViewHolder.bigPictureLayoutVisibility != 0) {
                    NotchViewHolder.bigPictureLayout?.let {
                        NotchAnimHelper.showAnimated(it, 20L)
                    }
                    NotchViewHolder.bigPictureLayoutVisibility = 0
                }
                NotchViewHolder.imgPicture?.setImageBitmap(data.bigPicture)
                NotchViewHolder.imgBigPicture?.setImageBitmap(data.bigPicture)
            } else {
                if (NotchViewHolder.pictureLayoutVisibility == 0) {
                    NotchViewHolder.pictureLayout?.let {
                        NotchAnimHelper.hideAnimated(it, 20L)
                    }
                    NotchViewHolder.pictureLayoutVisibility = 8
                }
                if (NotchViewHolder.bigPictureLayoutVisibility == 0) {
                    NotchViewHolder.bigPictureLayout?.let {
                        NotchAnimHelper.hideAnimated(it, 20L)
                    }
                    NotchViewHolder.bigPictureLayoutVisibility = 8
                }
            }
            // The height change is posted to the content view so it runs after the visibility
            // changes above.
            NotchViewHolder.notifContent?.post(HeightUpdateRunnable(targetH, 0))
            // Cancels the 5 s auto-close, so the large card stays open until something else closes
            // it.
            autoCloseTask?.let { autoCloseHandler?.removeCallbacks(it) }
        } else {
            // In normal mode only the small picture layout can be shown. The big picture layout is
            // always hidden.
            if (data.bigPicture != null) {
                if (NotchViewHolder.pictureLayoutVisibility != 0) {
                    NotchViewHolder.pictureLayout?.let {
                        NotchAnimHelper.showAnimated(it, 20L)
                    }
                    NotchViewHolder.pictureLayoutVisibility = View.VISIBLE
                }
                NotchViewHolder.imgPicture?.setImageBitmap(data.bigPicture)
            } else if (NotchViewHolder.pictureLayoutVisibility == 0) {
                NotchViewHolder.pictureLayout?.let {
                    NotchAnimHelper.hideAnimated(it, 20L)
                }
                NotchViewHolder.pictureLayoutVisibility = 8
            }
            if (NotchViewHolder.bigPictureLayoutVisibility == 0) {
                NotchViewHolder.bigPictureLayout?.let {
                    NotchAnimHelper.hideAnimated(it, 20L)
                }
                NotchViewHolder.bigPictureLayoutVisibility = 8
            }
        }

        // The int passed to each listener selects its action. The card content, the premium button
        // and the card itself use NotificationClickListener2 with 0, 1 and 2.
        NotchViewHolder.btnClear?.setOnClickListener(ViewClickListener(ctx,24))
        NotchViewHolder.btnSettings?.setOnClickListener(ViewClickListener(ctx,25))
        NotchViewHolder.btnBell?.setOnClickListener(ViewClickListener(ctx,26))
        NotchViewHolder.notifContent?.setOnClickListener(NotificationClickListener2(ctx, data,0))
        // Every action button is hidden first. Below, either the premium button is shown or the
        // action handler runs, so buttons from an earlier entry never stay on screen.
        NotchViewHolder.btnPremium?.visibility = View.GONE
        NotchViewHolder.btnAction?.visibility = View.GONE
        NotchViewHolder.btnActionExtra?.visibility = View.GONE
        NotchViewHolder.actionsLayout?.visibility = View.VISIBLE
        NotchViewHolder.replyLayout?.visibility = View.GONE

        try {
            if (data.showOnlyPremiumButton) {
                NotchViewHolder.btnPremium?.text = if (data.isExpiryNotif) {
                    MyUtils.getRealStringFromOtherLanguage(ctx, R.string.get_premium_now)
                } else {
                    MyUtils.getRealStringFromOtherLanguage(ctx, R.string.extend_trial)
                }
                NotchViewHolder.btnPremium?.visibility = View.VISIBLE
                NotchViewHolder.btnPremium?.setOnClickListener(NotificationClickListener2(ctx, data,1))
            } else {
                // For normal entries the action handler runs on the IO dispatcher and is not
                // awaited, so this method carries on before it finishes.
                CoroutineScope(Dispatchers.IO).launch { NotificationPressHandler(0, ctx, data)() }
            }
        } catch (e5: Exception) {
            NotchViewHolder.btnPremium?.visibility = View.GONE
            NotchViewHolder.btnAction?.visibility = View.GONE
            NotchViewHolder.btnActionExtra?.visibility = View.GONE
        }

        NotchViewHolder.notifCard?.setOnTouchListener(NotchController.notifTouchListener)
        NotchViewHolder.notifCard?.setOnClickListener(NotificationClickListener2(ctx, data,2))

        MyAccesibilityService.notifPagerAdapter?.updatePages(false)
        // The card takes the island's colour, or its notification's app colour.
        NotchController.showSingleNotifView(ctx)
        NotificationColorLambda(data).run()
        NotchAnimator.showSingleNotif(data)
        NotchStateManager.checkMusicLayout()
        NotchStateManager.checkTimerLayout()
        NotchStateManager.checkStopWatchLayout()
        NotchStateManager.checkMapLayout()
        // The notch settings of kind 29 are loaded on IO as the last step, after every layout
        // check has run.
        withContext(Dispatchers.IO) { ads.NotchSettingsLoader(29, ctx).load() }

    }

    /**
     * Drops every entry of one package, refreshes the pager and state, starts the auto-hide timer
     * when the list becomes empty, and collapses the island. It returns without changes when no
     * entry has that package, and any exception is swallowed.
     */
    suspend fun removePackageNotifications(packageName: String) {
        try {
            val removed = MyAccesibilityService.latestNotificationList
                ?.any { it.pkgname == packageName } == true
            if (!removed) {
                return
            }
            val remaining = ArrayList(
                MyAccesibilityService.latestNotificationList ?: ArrayList()
            )
            remaining.removeIf { it.pkgname == packageName }

            try {
                NotchViewHolder.notifPager?.post(UiUpdateTask(
                    remaining,
                    1
                ))
            } catch (e3: Exception) {

            }
            MyAccesibilityService.latestNotificationList = remaining
            NotchStateManager.updateNotifState()

            val current = MyAccesibilityService.latestNotificationList
            if (current == null || current.isEmpty()) {
                // Once the list is empty, the open big notification layout is switched with
                // "clear" and notifShown is reset.
                if (NotchViewHolder.bigNotifVisibility == 0) {
                    NotchLayoutAnimator.showNotifLayout("clear")
                    notifShown = false
                }
                val ctx = MyAccesibilityService.context
                if (NotchController.isServiceEnabled(ctx) && NotchController.hasOverlayPermission(ctx)) {
                    val shouldCheck = withContext(Dispatchers.IO) { app.keywords.AppPrefs.isAutoHideAtUnused(ctx) }
                    // The single-notification timer runs when auto-hide is off or the notch has
                    // never been shown. Otherwise it runs only within the limit. Example: with a
                    // limit of 10000, a notch shown 4000 ms ago starts the timer, while one shown
                    // 12000 ms ago does not.
                    if (!shouldCheck || NotchController.lastShownAt == 0L) {
                        NotchLayoutAnimator.runSingleNotifTimer()
                    } else {
                        val limit = withContext(Dispatchers.IO) { app.keywords.AppPrefs.getAutoHideAfter(ctx) }
                        if (SystemClock.elapsedRealtime() - NotchController.lastShownAt < limit) {
                            NotchLayoutAnimator.runSingleNotifTimer()
                        }
                    }
                }
                // Swaps the small notification layout back to the default small layout, keeping
                // the cached visibility int in step with the view.
                if (MyAccesibilityService.relSmallNotifLayout_visibility == View.VISIBLE) {
                    MyAccesibilityService.relSmallNotifLayout?.visibility = View.GONE
                    MyAccesibilityService.relSmallNotifLayout_visibility = 8
                    NotchLayoutHolder.defaultSmallLayout?.visibility = View.VISIBLE
                }
            }
            NotchController.refresh()
            val expanded = withContext(Dispatchers.IO) { NotchController.isExpanded }
            // A collapse from the expanded state ends the call; otherwise it collapses only if an
            // entry of the package is still found in the list.
            if (expanded) {
                NotchController.setExpanded(false)
                return
            }
            val index = withContext(Dispatchers.IO) { MyAccesibilityService.latestNotificationList?.indexOfFirst { it.pkgname == packageName }?.takeIf { it >= 0 } }
            if (index != null) {
                NotchController.setExpanded(false)
            }
        } catch (ex: Exception) {
        }
    }

    /**
     * Shows the newest notification. It picks the small layout or the expanded card from the
     * stored settings, the lock state and which other layouts are visible, then refreshes the
     * pager, applies the notch state and logs the arrival. It returns at once on a null or empty
     * list.
     */
    suspend fun showLatestNotification(context: Context?, force: Boolean, isUpdate: Boolean) {
        val list = MyAccesibilityService.latestNotificationList
        if (list == null || list.isEmpty()) return
        NotchController.lastShownAt = SystemClock.elapsedRealtime()

        // loadNotchSettings returns nested pairs and triples, which are unpacked below into the
        // stored and current page index, tint, style, silent flag and the two lock-screen options.
        val settings = withContext(Dispatchers.IO) { loadNotchSettings() }
        val storedIndex = settings.first
        val currentIndex = settings.second.first
        val tintColor = settings.second.second
        val notifStyle = settings.third.first
        val silent = settings.third.second
        val smallOnLockScreen = settings.third.third.first
        val showOnLockScreen = settings.third.third.second
        val noNotifications = MyAccesibilityService.latestNotificationList.isNullOrEmpty()
        val isLockScreen = withContext(Dispatchers.IO) { NotchController.isScreenLocked(context) }

        // IslandState.isBusy defers everything for 2000 ms, after which only the small icons are
        // retried.
        if (!IslandState.isBusy) {
            val collapsedVisible = MyAccesibilityService.layoutCollapsed_visibility == View.VISIBLE
            if (!noNotifications && (showOnLockScreen || !isLockScreen)) {
                SmallIconController.showSmallIcon()
            }
            if (!NotchController.isLocked) {
                val leftIcon = MyAccesibilityService.imgLeftSmallIconNotif
                if (leftIcon == null || leftIcon.visibility != View.VISIBLE) {
                    MyAccesibilityService.imgLeftSmallIconNotif?.visibility = View.VISIBLE
                    if (MyAccesibilityService.imgScreenLock_visibility == View.VISIBLE) {
                        // When the lock icon is showing, the notch shrinks back to its original
                        // width before the lock icon is hidden.
                        NotchAnimator2.animateSize(SmallNotchAnimateSizeEnum.ORIGINAL_WIDTH, true)
                        MyAccesibilityService.imgScreenLock?.visibility = View.GONE
                        MyAccesibilityService.imgScreenLock_visibility = 8
                    }
                }
            }
            // && binds tighter than ||, so the small layout is used for a non-default style on a
            // fresh show, for any forced call, for a silent fresh show, or on the lock screen when
            // small-on-lock is off. Example: force=true always takes this branch.
            if (notifStyle != "notif_1" && !isUpdate || force || silent && !isUpdate || !smallOnLockScreen && isLockScreen) {
                // only shown small while no other small layout is on screen
                if (MyAccesibilityService.reSmallMapLayout_visibility != 0 &&
                    NotchViewHolder.smallMusicVisibility != 0 &&
                    NotchViewHolder.smallCallVisibility != 0 &&
                    MyAccesibilityService.relSmallStopWatchLayout_visibility != 0 &&
                    MyAccesibilityService.relSmallTimerLayout_visibility != 0 &&
                    MyAccesibilityService.relSmallScreenRecordLayout_visibility != 0 &&
                    (smallOnLockScreen || showOnLockScreen || !isLockScreen)
                ) {
                    // Waits 700 ms when the screen is locked or the collapsed layout is hidden,
                    // which lets the notch settle before the small layout appears.
                    if (NotchController.isLocked || !collapsedVisible) {
                        delay(700L)
                    }
                    NotchStateManager.showNotifLayout()
                }
            } else if (NotchViewHolder.bigNotifVisibility != 0 &&
                NotchViewHolder.bigMapVisibility != 0 &&
                NotchViewHolder.bigStopWatchVisibility != 0 &&
                NotchViewHolder.bigTimerVisibility != 0 &&
                NotchViewHolder.bigMusicVisibility != 0 &&
                NotchViewHolder.bigCallVisibility != 0 &&
                NotchViewHolder.bigScreenRecordVisibility != 0
            ) {
                var hideOnLockScreen = false
                if (isLockScreen) {
                    try {
                        // Opens the time preferences once. It uses normal storage when the user is
                        // unlocked and device-protected storage otherwise, since credential
                        // storage cannot be read before the first unlock.
                        if (context != null && TimePrefs.preferences == null) {
                            val userManager = context.getSystemService("user") as UserManager?
                            TimePrefs.preferences = if (userManager != null && userManager.isUserUnlocked) {
                                context.getSharedPreferences("time_pref_key", 0)
                            } else {
                                context.createDeviceProtectedStorageContext()
                                    ?.getSharedPreferences("time_pref_key", 0)
                            }
                        }
                    } catch (e: Exception) {
                    }
                    // A missing preference or a read failure counts as false, so the card is still
                    // shown.
                    hideOnLockScreen = try {
                        TimePrefs.preferences?.getBoolean("key_hide_in_lockscreen", false) ?: false
                    } catch (e: Exception) {
                        false
                    }
                }
                if (!hideOnLockScreen) {
                    // Cancels any earlier auto-close and posts a new ViewResetTask(0) to run 5000
                    // ms after the card is bound.
                    autoCloseTask?.let { autoCloseHandler?.removeCallbacks(it) }
                    val handler = Handler(Looper.getMainLooper())
                    autoCloseHandler = handler
                    val task = ViewResetTask(0)
                    autoCloseTask = task
                    handler.postDelayed(task, 5000L)
                    bindExpandedNotification(isUpdate, tintColor, silent)
                }
            }
        } else {
            // Waits 2000 ms, then retries only the small-icon steps if the island is free by then.
            delay(2000L)
            if (!IslandState.isBusy) {
                try {
                    if (!noNotifications && (showOnLockScreen || !NotchController.isScreenLocked(MyAccesibilityService.context))) {
                        SmallIconController.showSmallIcon()
                    }
                    try {
                        if (!NotchController.isLocked) {
                            val leftIcon = MyAccesibilityService.imgLeftSmallIconNotif
                            if (leftIcon == null || leftIcon.visibility != View.VISIBLE) {
                                MyAccesibilityService.imgLeftSmallIconNotif?.visibility = View.VISIBLE
                                if (MyAccesibilityService.imgScreenLock_visibility == View.VISIBLE) {
                                    NotchAnimator2.animateSize(SmallNotchAnimateSizeEnum.ORIGINAL_WIDTH, true)
                                    MyAccesibilityService.imgScreenLock?.visibility = View.GONE
                                    MyAccesibilityService.imgScreenLock_visibility = 8
                                }
                            }
                        }
                    } catch (e: Exception) {
                    }
                } catch (e: Exception) {
                }
            }
        }

        // The pager is rebuilt when the big notification layout is visible or the stored page
        // index differs from the current one.
        if (NotchViewHolder.bigNotifVisibility == 0 || storedIndex != currentIndex) {
            val notifPagerAdapter = MyAccesibilityService.notifPagerAdapter
            if (notifPagerAdapter != null) {
                withContext(Dispatchers.Main) { notifPagerAdapter.updatePages(true) }
            }
        }
        NotchController.applyNotchState(isLockScreen, showOnLockScreen)
        NotchController.setExpanded(false)
        SmallIconController.refresh()

        try {
            val data = MyAccesibilityService.latestNotificationList?.firstOrNull()
            // Logs the first entry's app name with "_App" appended. An app named Chat gives
            // "Chat_App", and a null name gives "_App".
            EventLogger.logEvent(
                MyAccesibilityService.context,
                "NotificationArrived",
                (data?.appName ?: "") + "_App"
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Brings the small notch in line with the list and the lock state, and swallows any exception.
     */
    suspend fun refreshSmallNotch() {
        try {
            SmallIconController.refresh()
            NotchController.refresh()
            val list = MyAccesibilityService.latestNotificationList
            // On an empty list or a busy island, the small notification layout gives way to the
            // default small layout.
            if (list == null || list.isEmpty() || IslandState.isBusy) {
                if (MyAccesibilityService.relSmallNotifLayout_visibility == View.VISIBLE) {
                    MyAccesibilityService.relSmallNotifLayout?.visibility =
                        View.GONE
                    MyAccesibilityService.relSmallNotifLayout_visibility = 8
                    NotchLayoutHolder.defaultSmallLayout?.visibility =
                        View.VISIBLE
                }
            } else {
                // The small icon is hidden only when the screen is locked and notifications are
                // not allowed on the lock screen.
                val flag = withContext(Dispatchers.IO) { NotchController.isScreenLocked(MyAccesibilityService.context) && !app.keywords.AppPrefs.isNotifAllowedInLock(MyAccesibilityService.context) }
                if (!flag) {
                    SmallIconController.showSmallIcon()
                }
                NotchStateManager.updateNotifState()
            }
            // Unlocked: clears isLocked, shrinks the notch back from the lock icon and returns.
            // The lock branch below then never runs.
            if (!NotchController.isScreenLocked(MyAccesibilityService.context)) {
                NotchController.isLocked = false
                if (MyAccesibilityService.imgScreenLock_visibility == View.VISIBLE) {
                    NotchAnimator2.animateSize(
                        SmallNotchAnimateSizeEnum.ORIGINAL_WIDTH,
                        true
                    )
                    MyAccesibilityService.imgScreenLock?.visibility = View.GONE
                    MyAccesibilityService.imgScreenLock_visibility = 8
                }
                // Within 2000 ms of the last unlock, the unlock animation is left playing. After
                // that it is hidden and the left icon is shown.
                val isShowing = SystemClock.elapsedRealtime() - LockStateTimer.lastUnlockAt < 2000
                if (!isShowing) {
                    MyAccesibilityService.lottieLockUnlock?.visibility =
                        View.GONE
                    MyAccesibilityService.lottieLockUnlock_visibility = 8
                    MyAccesibilityService.imgLeftSmallIconNotif?.visibility =
                        View.VISIBLE
                }
                return
            }
            // Locked: sets isLocked and shows the lock icon unless it is already visible.
            NotchController.isLocked = true
            if (MyAccesibilityService.imgScreenLock_visibility != View.VISIBLE) {
                SmallIconController.showLockIcon()
            }
        } catch (e3: Exception) {
        }
    }

}
