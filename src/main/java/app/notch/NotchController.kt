package app.notch

import android.content.Context
import android.os.UserManager
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import app.callhistory.MultiCaseSuspendLambda
import app.keywords.PreferenceStore
import app.keywords.PopupSettingsStore
import app.notch.AppConstants
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

object NotchController {

    /**
     * If disabling or relaying the notch throws, the method returns early. The touch view and the
     * groups below are then left as they are.
     */
    suspend fun hideNotch(context: Context, b: Boolean) {
        try {
            NotchState.setNotchEnabled(false)
            MyAccesibilityService.layoutCollapsed?.visibility = View.INVISIBLE
            // The stored visibility flag is updated even when the view is null, because later
            // checks read these flags instead of the views.
            MyAccesibilityService.layoutCollapsed_visibility = View.INVISIBLE

            updateNotchLayout(context, b)

        }catch (e: Exception){
            return
        }
        try {
            MyAccesibilityService.touchView?.visibility = View.GONE

            ViewVisibility.hideKAnimation()
            ViewVisibility.hideJ0Group()
            ViewVisibility.hideR0Group()
            ViewVisibility.hideV1Group()
            ViewVisibility.hideE2Group()
            ViewVisibility.hideU2Group()
            ViewVisibility.hideV3Group()
            ViewVisibility.hideP3Group()
            ViewVisibility.hideByMode(3)
            ViewVisibility.hideA4Group()
            ViewVisibility.hideN4Group()
            ViewVisibility.hideV4Group()
            ViewVisibility.hideF4Group()
            ViewVisibility.hideR4Group()
            ViewVisibility.hideD5Group()
            ViewVisibility.hideY5Animation()
        }catch (e: Exception){

        }
    }

    /**
     * When isVisible is false the small window is collapsed and its small layouts are rechecked.
     * When it is true the notch is sized and placed for portrait and the big view is positioned.
     * Every step swallows its own exceptions.
     */
    suspend fun updateNotchLayout(mContext:Context, isVisible: Boolean) {

        // These two settings are read before the try block because the checks after it still need
        // them when layout fails.
        val isMirrorChecked = withContext(Dispatchers.IO, SettingsLoader(mContext, null, 4)) as Boolean
        val isChargingOn = withContext(Dispatchers.IO, SettingsLoader(mContext, null, 5)) as Boolean

        try {
            val mCutoutShape = (withContext(Dispatchers.IO, SettingsLoader(mContext, null, 7)) as Number).toInt()

            // An IntRef is used so that MultiCaseSuspendLambda and DpOffsetApplier share one
            // mutable value. It starts at 15 dp and is -8 when the cutout shape is 2.
            val dpOffset = Ref.IntRef()
            dpOffset.element = 15
            if (mCutoutShape == 2) {
                dpOffset.element = -8
            }

            val mNotchTopOffset = (withContext(Dispatchers.IO, MultiCaseSuspendLambda(mContext, dpOffset, null, 13)) as Number).toInt()
            val mScreenHeight = (withContext(Dispatchers.IO, SettingsLoader(mContext, null, 8)) as Number).toInt()
            MyAccesibilityService.backParentSmall?.updateClip()

            if (!isVisible) {
                try {
                    val collapsedIv = MyAccesibilityService.collapsed_iv
                    // Resizing is skipped only when mirror and charging are both on and
                    // animationStartTime is -1. Here the width is the dimen size and the height is
                    // the stored notchWidth.
                    if (collapsedIv != null && (!isMirrorChecked || !isChargingOn || NotchState.animationStartTime != -1L)) {
                        val mCollapsedWidth = AppConstants.dimenFromContext(mContext)
                        val int =
                            PreferenceStore.getInt(mContext, AppConstants.defaultNotchWidth, "notchWidth")
                        collapsedIv.layoutParams?.width = mCollapsedWidth
                        collapsedIv.layoutParams?.height = int
                        collapsedIv.requestLayout()
                    }

                    // Only the landscape rotations are placed here. In ROTATION_90, y is the
                    // negated screen height. Other rotations leave the small params as they were.
                    val rotation = MyAccesibilityService.mWindowManager?.defaultDisplay?.rotation
                    if (rotation == Surface.ROTATION_270){

                        MyAccesibilityService.floatingSmallParams?.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                        MyAccesibilityService.floatingSmallParams?.x = mNotchTopOffset
                        MyAccesibilityService.floatingSmallParams?.y = mScreenHeight
                    }else if (MyAccesibilityService.mWindowManager?.defaultDisplay?.rotation == Surface.ROTATION_90){

                        MyAccesibilityService.floatingSmallParams?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        MyAccesibilityService.floatingSmallParams?.x = mNotchTopOffset
                        MyAccesibilityService.floatingSmallParams?.y = mScreenHeight * -1
                    }

                    val metrics = DisplayMetrics()
                    MyAccesibilityService.mWindowManager?.defaultDisplay?.getMetrics(metrics)


                    MyAccesibilityService.mWindowManager?.updateViewLayout(
                        MyAccesibilityService.mFloatingSmallView,
                        MyAccesibilityService.floatingSmallParams
                    )

                    SmallLayoutController.hideBack2SmallRoundNotif()
                    SmallLayoutController.hideBack3SmallRoundMusic()
                    SmallLayoutController.hideSmallNotifLayout()



                    SmallLayoutController.checkMapLayout()
                    SmallLayoutController.hideSmallRingLayout()
                    SmallLayoutController.checkMusicLayout()
                    SmallLayoutController.checkAlarmLayout()
                    SmallLayoutController.checkTorchLayout()
                    SmallLayoutController.checkScreenRecordLayout()
                    SmallLayoutController.checkTimerLayout()
                    SmallLayoutController.checkStopWatchLayout()
                    SmallLayoutController.checkTorchHide()
                } catch (e: Exception) {
                }
                try {
                    // The 300 ms delay gives the offset update time to apply before the visibility
                    // checks below.
                    withContext(Dispatchers.Default, DpOffsetApplier(dpOffset, null))
                    delay(300L)
                } catch (e: Exception) {
                }
            } else {
                try {
                    val collapsedIv = MyAccesibilityService.collapsed_iv
                    if (collapsedIv != null) {
                        val notchWidth =
                            PreferenceStore.getInt(mContext, AppConstants.defaultNotchWidth, "notchWidth")
                        val collapsedSize = AppConstants.dimenFromContext(mContext)
                        val isExpandable = withContext(Dispatchers.IO, NotchConditionLoader(2, null)) as Boolean

                        if (!isMirrorChecked || !isChargingOn || NotchState.animationStartTime != -1L) {
                            // a small layout is showing, so the collapsed notch is widened
                            if ((MyAccesibilityService.imgScreenLock_visibility == View.VISIBLE
                                        || MyAccesibilityService.reSmallMapLayout_visibility == View.VISIBLE
                                        || MyAccesibilityService.relSmallMusicLayout_visibility == View.VISIBLE
                                        || MyAccesibilityService.relSmallAlarmLayout_visibility == View.VISIBLE
                                        || MyAccesibilityService.relSmallStopWatchLayout_visibility == View.VISIBLE
                                        || MyAccesibilityService.relSmallTimerLayout_visibility == View.VISIBLE
                                        || MyAccesibilityService.relSmallTorchLayout_visibility == View.VISIBLE
                                        || MyAccesibilityService.relSmallScreenRecordLayout_visibility == View.VISIBLE
                                        || SmallIconLayout.visibility == View.VISIBLE) && isExpandable
                            ) {
                                // The expanded width is based on defaultNotchWidth, not the user's
                                // notchWidth. A default of 100 gives 125, truncated by toInt.
                                collapsedIv.layoutParams?.width = (AppConstants.defaultNotchWidth * 1.25).toInt()
                            } else {
                                collapsedIv.layoutParams?.width = notchWidth
                            }
                            collapsedIv.layoutParams?.height = collapsedSize
                            collapsedIv.requestLayout()
                        }

                        val layoutParams = MyAccesibilityService.back2SmallRoundNotif?.layoutParams
                        layoutParams?.width = collapsedSize
                        layoutParams?.height = collapsedSize
                        // The same LayoutParams object is given to both round views, so a later
                        // change to one view's params also changes the other's.
                        MyAccesibilityService.back2SmallRoundNotif?.layoutParams = layoutParams
                        MyAccesibilityService.back3SmallRoundMusic?.layoutParams = layoutParams

                        val rotation = MyAccesibilityService.mWindowManager?.defaultDisplay?.rotation
                        // Portrait rotations use the screen height as x and the offset as y.
                        // ROTATION_180 anchors at BOTTOM with x negated.
                        if (rotation == Surface.ROTATION_0) {
                            MyAccesibilityService.floatingSmallParams?.gravity = Gravity.TOP
                            MyAccesibilityService.floatingSmallParams?.x = mScreenHeight
                            MyAccesibilityService.floatingSmallParams?.y = mNotchTopOffset
                        } else if (MyAccesibilityService.mWindowManager?.defaultDisplay?.rotation == Surface.ROTATION_180) {
                            MyAccesibilityService.floatingSmallParams?.gravity = Gravity.BOTTOM
                            MyAccesibilityService.floatingSmallParams?.x = mScreenHeight * -1
                            MyAccesibilityService.floatingSmallParams?.y = mNotchTopOffset
                        }

                        MyAccesibilityService.mWindowManager?.updateViewLayout(
                            MyAccesibilityService.mFloatingSmallView,
                            MyAccesibilityService.floatingSmallParams
                        )
                    }
                } catch (e: Exception) {
                }
                try {
                    // With cutout shape 2, a negative offset is pinned to -8, the same value used
                    // for dpOffset above.
                    if (mNotchTopOffset < 0 && mCutoutShape == 2) {
                        MyAccesibilityService.floatingBigParams?.y = -8
                    } else {
                        MyAccesibilityService.floatingBigParams?.y = mNotchTopOffset
                    }
                    MyAccesibilityService.floatingBigParams?.gravity = Gravity.TOP
                    // On wide screens the big view takes 70% of the width, so a width of 2000
                    // gives 1400. Otherwise it fills the parent.
                    MyAccesibilityService.floatingBigParams?.width =
                        if (AppConstants.screenConfig.isWideScreen) (AppConstants.screenConfig.width * 0.7).roundToInt()
                        else ViewGroup.LayoutParams.MATCH_PARENT
                    MyAccesibilityService.mWindowManager?.updateViewLayout(
                        MyAccesibilityService.mFloatingBigView,
                        MyAccesibilityService.floatingBigParams
                    )
                } catch (e: Exception) {
                }
                try {
                    SmallIconLayout.refresh(mContext)
                    NotchLayoutSync.sync(mContext)
                    NotchState.syncState()
                    delay(300L)
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }

        when {
            // Each early return leaves the collapsed layout hidden. This first case repeats the
            // test used for resizing: mirror on, charging off and no animation running (-1).
            isMirrorChecked && !isChargingOn && NotchState.animationStartTime == -1L -> return
            NotchViewHolder.activeAlertCount == 0 -> return
            NotchViewHolder.isCallLayoutVisible == 0 -> return
            NotchViewHolder.musicVisibility == 0 -> return
            NotchViewHolder.weatherVisibility == 0 -> return
            !NotchState.canShowNotch(mContext) -> return
        }

        if (NotchState.lockScreenEnabled) {
            try {
                // The store is created only once. Before the first unlock only device protected
                // storage can be read, and that store is kept even after unlock.
                if (PopupSettingsStore.prefs == null) {
                    // before the first unlock only device protected storage can be read
                    val userManager = mContext.getSystemService(Context.USER_SERVICE) as UserManager?
                    PopupSettingsStore.prefs = if (userManager != null && userManager.isUserUnlocked) {
                        mContext.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    } else {
                        mContext.createDeviceProtectedStorageContext()
                            ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
            } catch (e: Exception) {
            }
            val hideInLockScreen = try {
                // Missing prefs or a failed read both count as not hidden.
                PopupSettingsStore.prefs?.getBoolean("key_hide_in_lockscreen", false) ?: false
            } catch (e: Exception) {
                false
            }
            if (hideInLockScreen) return
        }

        if ((withContext(Dispatchers.IO, SettingsLoader(mContext, null, 6)) as Boolean) || isVisible) {
            // Alpha is reset together with visibility, because making the view VISIBLE does not
            // undo an alpha of zero.
            MyAccesibilityService.layoutCollapsed?.alpha = 1f
            MyAccesibilityService.layoutCollapsed?.visibility = View.VISIBLE
            MyAccesibilityService.layoutCollapsed_visibility = View.VISIBLE
        }

    }

}
