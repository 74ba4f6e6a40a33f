package app.listeners

import com.zentenix.notchscreenview.activity.NotchByAppColorActivity

/** One step of the per-app color list build (1 load the apps, 2 build the list views). */
internal fun AppColorListTask(mode: Int, activity: NotchByAppColorActivity) {
    AppColorLoader(activity, mode).run()
}
