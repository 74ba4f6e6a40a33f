/*
 * Handles the clicks on the music settings screen, with actionId choosing the behaviour: going
 * back, opening the premium screen, switching the music feature, turning rotation on or off, and
 * flipping the volume press-hold and album-as-background options. Settings are stored through
 * AppPrefs and PreferenceStore, and the switch actions set their switch image on the activity to
 * the new state. Turning the music feature on first sends the user to whatever is missing, through
 * PermissionActivity, an explanation dialog or the system notification-listener settings. Rotation
 * changes are applied straight to the floating notch views when MyAccesibilityService is running.
 */
package app.listeners

import config.AdConfig
import android.app.Dialog
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.provider.Settings
import android.text.TextUtils
import android.view.View
import app.keywords.AppPrefs
import app.keywords.DialogButtonListener
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import app.notch.AudioManagerHolder
import app.notch.NotchViewHolder
import app.notch.NotchVisibility
import app.notch.applyCardRadius
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.MusicActivity
import com.zentenix.notchscreenview.activity.PermissionActivity
import com.zentenix.notchscreenview.activity.PremiumActivity
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import observers.NotifPermissionObserver
import ui.WindowUtils

/**
 * actionId is fixed at construction, and any value outside 0 through 5 falls to the
 * album-background toggle.
 */
class MusicClickListener(
    val activity: MusicActivity,
    val actionId: Int
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (actionId) {
            0 -> {
                activity.onBackPressed()
            }
            1 -> {
                AdConfig.logEvent(activity, "MusicScreen", "PremiumIconClick")
                // The connection state comes from the active network; no network, or any exception
                // while querying, counts as offline.
                val isOnline = run {
                    return@run try {
                        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        val networkInfo = cm.getActiveNetworkInfo()
                        networkInfo != null && networkInfo.isConnectedOrConnecting
                    } catch (_: Exception) {
                        false
                    }
                }
                if (isOnline) {
                    activity.startActivity(
                        Intent(
                            activity,
                            PremiumActivity::class.java
                        )
                    )
                } else {
                    android.support.v4.media.session.f_2.i0(activity)
                }
            }
            2 -> {
                AdConfig.logEvent(activity, "MusicScreen", "SwitchClick")
                // The enable flow runs only when at least one requirement fails, either the
                // accessibility check or d_2.C; when both pass, the click just flips the stored
                // music flag in the else branch below.
                if (!PopupSettingsStore.isAccessibilityServiceEnabled(activity)
                    || !com.bumptech.glide.d_2.C(activity)
                ) {
                    // Number of missing requirements; when both are missing the permission screen opens
                    listOf(
                        !PopupSettingsStore.isAccessibilityServiceEnabled(activity),
                        !com.bumptech.glide.d_2.C(activity)
                    ).count { it }.let {
                        if (it >= 2) {
                            // rateresumechecker is cleared before each of the four navigations in
                            // this switch flow.
                            MainActivity.rateresumechecker = false
                            activity.startActivity(
                                Intent(
                                    activity,
                                    PermissionActivity::class.java
                                ).putExtra("imfromact", "music")
                            )
                        } else run {
                            val service = ComponentName(activity, MyAccesibilityService::class.java)
                            // The setting holds the enabled services as colon-separated flattened
                            // component names, such as "pkg/pkg.Service:other/other.Svc". Each
                            // entry is unflattened and compared with this app's service, and a
                            // null setting yields false without any splitting.
                            val settingValue = Settings.Secure.getString(
                                activity.contentResolver,
                                "enabled_accessibility_services"
                            )
                            val isAccessRequest = settingValue != null && settingValue.let {
                                val splitter = TextUtils.SimpleStringSplitter(':').apply {
                                    setString(it)
                                }
                                while (splitter.hasNext()) {
                                    val unflattenFromString = ComponentName.unflattenFromString(splitter.next())
                                    if (unflattenFromString != null && unflattenFromString == service) {
                                        return@let true
                                    }
                                }
                                false
                            }
                            // Service not listed: both feature flags are saved as on before the
                            // explanation dialog opens, so they are already set whichever button
                            // the user presses.
                            if (!isAccessRequest) {
                                MainActivity.rateresumechecker = false
                                PreferenceStore.putBoolean(activity.applicationContext, "isMusicEnabled", true)
                                PreferenceStore.putBoolean(activity.applicationContext, "isIslandEnabled", true)
                                // The dialog is shared with its button listeners through a reference holder
                                val dialogRef = Ref.ObjectRef<Dialog?>()
                                // The holder is filled first, so both button listeners built below
                                // get a reference that already points at this dialog.
                                Dialog(activity).apply {
                                    dialogRef.element = this
                                    // Feature 1 is Window.FEATURE_NO_TITLE, which has to be
                                    // requested before setContentView.
                                    requestWindowFeature(1)
                                    setContentView(R.layout.layout_accessibility)
                                    // -1 and -2 are MATCH_PARENT width and WRAP_CONTENT height;
                                    // gravity 17 centres the dialog, and flag 2 (FLAG_DIM_BEHIND)
                                    // makes the 0.82 dim amount take effect.
                                    window?.setLayout(-1, -2)
                                    window?.let { WindowUtils.setBackgroundColor(0, it) }
                                    val layoutParams = window?.attributes
                                    layoutParams?.gravity = 17
                                    window?.addFlags(2)
                                    window?.setDimAmount(0.82f)
                                    // The attributes object is changed in place and then set back
                                    // on the window, so the window picks up the new gravity.
                                    window?.setAttributes(layoutParams)
                                    findViewById<View>(R.id.txtPositive)?.setOnClickListener(
                                        com.yandex.div.core.view2.divs.DispatchingClickListener(
                                            17,
                                            dialogRef,
                                            activity
                                        )
                                    )
                                    findViewById<View>(R.id.txtNegative)?.setOnClickListener(
                                        DialogButtonListener(dialogRef, 7)
                                    )
                                    // The dialog is not shown while the activity is finishing, and
                                    // any error thrown by show is swallowed.
                                    try {
                                        if (!activity.isFinishing) show()
                                    } catch (_: Exception) {
                                    }
                                    // The switch image is set to off whether or not the dialog was
                                    // shown.
                                    activity.binding?.imgSwitchMusicMain?.setImageResource(R.drawable.switch_off_new)
                                }
                            } else if (!com.bumptech.glide.d_2.C(activity)) {
                                MainActivity.rateresumechecker = false
                                PreferenceStore.putBoolean(activity.applicationContext, "isMusicEnabled", true)
                                PreferenceStore.putBoolean(activity.applicationContext, "isIslandEnabled", true)
                                try {
                                    // The observer is created and registered only once per
                                    // activity, so repeated clicks don't add more observers on the
                                    // notification-listener setting. notifyForDescendants is
                                    // false, so only that exact URI triggers it.
                                    if (activity.settingsObserver == null) {
                                        activity.settingsObserver = NotifPermissionObserver(
                                            activity.mainHandler,
                                            activity,
                                            ClearActions(activity, 7)
                                        )
                                        activity.getContentResolver().registerContentObserver(
                                            Settings.Secure.getUriFor("enabled_notification_listeners"),
                                            false,
                                            activity.settingsObserver!!
                                        )
                                    }
                                } catch (_: Exception) {
                                }
                                try {
                                    val intent = Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS")
                                    val bundle = Bundle()
                                    // The key is the package name, a slash and the service's fully
                                    // qualified class name. It is passed both as a direct extra
                                    // and inside the show_fragment_args bundle, and a missing
                                    // settings screen is silently ignored.
                                    val fragment_args_key =
                                        activity.getPackageName() + "/" + FloatingNotifService::class.java.getName()
                                    bundle.putString(":settings:fragment_args_key", fragment_args_key)
                                    intent.putExtra(":settings:fragment_args_key", fragment_args_key)
                                    intent.putExtra(":settings:show_fragment_args", bundle)
                                    // Request code 1111 comes back to the activity's result
                                    // handling when the user returns from settings.
                                    activity.startActivityForResult(
                                        intent,
                                        1111
                                    )
                                } catch (_: Exception) {
                                }
                                activity.binding?.imgSwitchMusicMain?.setImageResource(R.drawable.switch_off_new)
                            } else {
                                MainActivity.rateresumechecker = false
                                activity.startActivity(
                                    Intent(
                                        activity,
                                        PermissionActivity::class.java
                                    ).putExtra("imfromact", "music")
                                )
                            }
                        }
                    }
                } else {
                    // Both requirements pass, so the stored flag is flipped; a missing value reads
                    // as on, so the first click turns it off. Turning on also sets
                    // isIslandEnabled, while turning off leaves it unchanged.
                    if (PreferenceStore.getBoolean(activity.applicationContext, "isMusicEnabled", true)) {
                        activity.binding?.imgSwitchMusicMain?.setImageResource(R.drawable.switch_off_new)
                        PreferenceStore.putBoolean(activity.applicationContext, "isMusicEnabled", false)
                    } else {
                        activity.binding?.imgSwitchMusicMain?.setImageResource(R.drawable.switch_on_new)
                        PreferenceStore.putBoolean(activity.applicationContext, "isMusicEnabled", true)
                        PreferenceStore.putBoolean(activity.applicationContext, "isIslandEnabled", true)
                    }
                }
            }
            3 -> {
                // The preference is saved and the ticks refreshed first; the live notch views are
                // then updated only if the service is running and its big floating view exists.
                AppPrefs.setRotationEnabled(activity, true)
                AdConfig.logEvent(activity, "MusicScreen", "Rotation_On")
                activity.updateRotationTicks()
                // Errors while touching the floating views are swallowed, so the saved preference
                // stands even when the overlay can't be updated.
                try {
                    if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingBigView != null) {
                        activity.applyCardRadius()
                        // The AudioManager is fetched once and cached in the shared holder for
                        // later reads.
                        if (AudioManagerHolder.audioManager == null) {
                            AudioManagerHolder.audioManager =
                                activity.applicationContext.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                        }
                        // Stream 3 is STREAM_MUSIC, and a null manager counts as volume 0, which
                        // skips the hiding. With volume above 0, each small music view whose
                        // stored visibility is 0 (VISIBLE) is hidden, and views that are already
                        // hidden are left alone.
                        if ((AudioManagerHolder.audioManager?.getStreamVolume(3)
                                ?: 0) > 0
                        ) {
                            if (MyAccesibilityService.relSmallMusicLayout_visibility == 0) {
                                NotchVisibility.setRelSmallMusicVisible(
                                    false
                                )
                            }
                            if (MyAccesibilityService.back3SmallRoundMusic_visibility == 0) {
                                NotchVisibility.setBack3SmallMusicVisible(
                                    false
                                )
                            }
                            if (NotchViewHolder.smallMusicVisibility == 0) {
                                NotchVisibility.setLeftMusicVisible(false)
                            }
                        }
                    }
                } catch (_: Exception) {
                }
            }
            4 -> {
                AppPrefs.setRotationEnabled(activity, false)
                AdConfig.logEvent(activity, "MusicScreen", "Rotation_Off")
                    activity.updateRotationTicks()
                try {
                    // Rotation off shows the big music view, the music card and the album art
                    // without the volume check used when turning rotation on.
                    if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingBigView != null) {
                        activity.applyCardRadius()
                        NotchVisibility.setBigMusicVisible(true)
                        NotchVisibility.setMusicCardVisible(
                            true
                        )
                        NotchVisibility.setAlbumArtVisible(true)
                    }
                } catch (_: Exception) {
                }
            }
            5 -> {
                // The current value is read and its opposite written, and the switch image and
                // analytics event both name the new state.
                if (AppPrefs.isAdjustVolumePressHold(activity)) {
                    AdConfig.logEvent(activity, "MusicScreen", "AdjustVolume_Off")
                    AppPrefs.setAdjustVolumePressHold(activity, false)
                    activity.volumeSwitchView.setImageResource(R.drawable.switch_off_new)
                } else {
                    AdConfig.logEvent(activity, "MusicScreen", "AdjustVolume_On")
                    AppPrefs.setAdjustVolumePressHold(activity, true)
                    activity.volumeSwitchView.setImageResource(R.drawable.switch_on_new)
                }
            }
            else -> {
                // The same flip pattern is used for album-as-background. In both directions the
                // artwork is then reloaded.
                if (AppPrefs.isAlbumAsMusicBg(activity)) {
                    AdConfig.logEvent(activity, "MusicScreen", "SwitchAlbumAsBG_Off")
                    AppPrefs.setAlbumAsMusicBg(activity, false)
                    activity.albumBgSwitchView.setImageResource(R.drawable.switch_off_new)
                } else {
                    AdConfig.logEvent(activity, "MusicScreen", "SwitchAlbumAsBG_On")
                    AppPrefs.setAlbumAsMusicBg(activity, true)
                    activity.albumBgSwitchView.setImageResource(R.drawable.switch_on_new)
                }
                // MusicArtworkLoader runs as the coroutine body on the main dispatcher, in a scope
                // created here and not kept by this listener.
                CoroutineScope(Dispatchers.Main).launch(block = MusicArtworkLoader(activity))
            }
        }
    }
}
