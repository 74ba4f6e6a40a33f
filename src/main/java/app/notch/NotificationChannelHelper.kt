/*
 * Keeps the system's notification channel importance and two stored copies per package in step: a
 * channel model that mirrors the live channels, and a default model saved under the key
 * "<package>_appValue". Live channels come from FloatingNotifService.floatingNotifInstance; when
 * it is null, every channel read yields null and the per-channel work is skipped. Importance
 * changes go to the system first through updateNotificationChannel and are then written into the
 * stored channel model by updateChannelImportance. initChannelSettings seeds both models,
 * saveChannelSettings refreshes the channel model when the channel ids change, and
 * migrateDefaultSettings appends to the default model any channels it lacks, backing it up when
 * the Downloads file exists.
 */
package app.notch

import android.Manifest
import android.app.NotificationManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import android.os.Process
import app.keywords.ListenerServiceStarter
import app.keywords.PopupSettingsStore
import com.bumptech.glide.d_2
import com.zentenix.notchscreenview.Models.DefaultDisablePopupsModelClass
import com.zentenix.notchscreenview.Models.DisablePopupsChannelModelClass
import com.zentenix.notchscreenview.service.FloatingNotifService
import java.io.File
import androidx.core.content.ContextCompat

object NotificationChannelHelper {
    /**
     * Applies one on/off choice to every channel of pkg: isOn true sets IMPORTANCE_DEFAULT (3),
     * and false sets IMPORTANCE_HIGH (4). Each channel is pushed to the system first and then
     * copied into the stored channel model, so the store follows what was written. A null service
     * gives a null list, and nothing changes.
     */
    fun setChannelsImportance(context: Context, pkg: String, isOn: Boolean) {
        val service = FloatingNotifService.floatingNotifInstance
        val channelList = service?.getNotificationChannels(pkg, Process.myUserHandle())
        channelList?.forEach { channel ->
            if (isOn) {
                channel.importance = NotificationManager.IMPORTANCE_DEFAULT
            } else {
                channel.importance = NotificationManager.IMPORTANCE_HIGH
            }
            FloatingNotifService.floatingNotifInstance?.updateNotificationChannel(
                pkg, Process.myUserHandle(), channel
            )
            val id = channel.id
            updateChannelImportance(context, pkg, id, channel.importance)
        }
    }

    /**
     * Toggles one channel and treats isOn as that channel's current importance: 4 or more becomes
     * DEFAULT, and anything lower becomes HIGH. For example, isOn 4 gives 3 and isOn 3 gives 4.
     * Because the test is >=, IMPORTANCE_MAX (5) also drops to DEFAULT. Channels whose id differs
     * from channelId are left untouched.
     */
    fun setChannelImportanceIfMatch(context: Context, pkg: String, channelId: String, isOn: Int) {
        val service = FloatingNotifService.floatingNotifInstance
        val channelList = service?.getNotificationChannels(pkg, Process.myUserHandle())

        channelList?.forEach { channel ->
            if (channelId == channel.id) {
                if (isOn >= NotificationManager.IMPORTANCE_HIGH) {
                    channel.importance = NotificationManager.IMPORTANCE_DEFAULT
                } else {
                    channel.importance = NotificationManager.IMPORTANCE_HIGH
                }
                FloatingNotifService.floatingNotifInstance?.updateNotificationChannel(
                    pkg, Process.myUserHandle(), channel
                )
                updateChannelImportance(context, pkg, channel.id, channel.importance)
            }
        }
    }

    /**
     * Writes importance into the stored channel model at the position of channelId, relying on
     * channelsId and importance being parallel lists in the same order. With no stored model or an
     * unknown id, the store is left as it is, so a channel that saveChannelSettings or
     * initChannelSettings never synced is not recorded here.
     */
    fun updateChannelImportance(
        context: Context,
        pkg: String,
        channelId: String,
        importance: Int
    ) {
        val model = PopupSettingsStore.loadChannelPopups(context, pkg)
        model?.let {
            val index = it.channelsId.indexOf(channelId)
            if (index != -1) {
                it.importance[index] = importance
                PopupSettingsStore.saveChannelPopups(it, pkg, context)
            }
        }

    }

    fun saveChannelSettings(context: Context, appList: ArrayList<String>) {
        // On Xiaomi devices, when the listener service has no instance and d_2.C passes,
        // ListenerServiceStarter.start is called. Any exception from this step is ignored, so the
        // sync below still runs.
        try {
            if ((FloatingNotifService.floatingNotifInstance == null)) {
                if ((Build.MANUFACTURER == "Xiaomi") && d_2.C(context)) {
                    ListenerServiceStarter.start(context)
                }
            }
        } catch (_: Exception) {
        }

        for (packageName in appList) {
            val newChannelsId = arrayListOf<String>()
            val newChannelsName = arrayListOf<String>()
            val newImportance = arrayListOf<Int>()

            // The stored model serves only as the comparison baseline; when a save happens it is
            // replaced, not merged.
            var disabledOnePlus = PopupSettingsStore.loadChannelPopups(context, packageName)
            val service = FloatingNotifService.floatingNotifInstance
            val channelList = service?.getNotificationChannels(packageName, Process.myUserHandle())

            val saveChannelsId: ArrayList<String> = disabledOnePlus?.channelsId ?: arrayListOf()
            val channelId: ArrayList<String> = disabledOnePlus?.channelsId ?: arrayListOf()
            val channelName: ArrayList<String> = disabledOnePlus?.channelsName ?: arrayListOf()
            val importance: ArrayList<Int> = disabledOnePlus?.importance ?: arrayListOf()

            // Collects the live channels into three parallel lists, in the order the system
            // returns them.
            channelList?.forEach { channel ->
                newChannelsId.add(channel.id)
                newChannelsName.add(channel.name.toString())
                newImportance.add(channel.importance)
            }

            // List equality depends on order. When no model is stored, null never equals the live
            // list, so the first sync always saves. With the service disconnected the live list
            // is null and the stored model is left as it is.
            if (channelList != null && disabledOnePlus?.channelsId != newChannelsId) {
                newChannelsId.forEachIndexed { index, id ->
                    if (!(saveChannelsId.contains(id))) {
                        channelId.add(index, id)
                        channelName.add(index, newChannelsName[index])
                        importance.add(index, newImportance[index])
                    }
                }
                // The new model is built from the live lists alone. Importance values stored
                // earlier are therefore replaced by the system's current ones, and channels that
                // have disappeared drop out.
                disabledOnePlus = DisablePopupsChannelModelClass(
                    packageName = packageName,
                    channelsId = newChannelsId,
                    channelsName = newChannelsName,
                    importance = newImportance
                )

                PopupSettingsStore.saveChannelPopups(
                    disabledOnePlus, packageName, context
                )
            }
        }
    }

    /**
     * For each package that has a stored channel model, appends to its default model the channel
     * ids it lacks, keeping the existing default entries and their order. For example, channel ids
     * [a, b, c] and default ids [a] give missing ids [b, c] and a saved default of [a, b, c]. A
     * package with no default starts from empty lists and takes its own name. One try wraps the
     * whole loop, so an exception stops the remaining packages.
     */
    fun migrateDefaultSettings(context: Context, appList: ArrayList<String>) {
        try {
            val file = File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "dynamic_island/notif_setting_dynamic_island.json"
            )

            for (i in appList.indices) {
                val disabledOnePluChannel =
                    PopupSettingsStore.loadChannelPopups(context, appList[i])
                val disableDefaultPopups =
                    PopupSettingsStore.loadDefaultPopups(context, "${appList[i]}_appValue")

                if (disabledOnePluChannel != null) {
                    val channelsId: ArrayList<String> = disabledOnePluChannel.channelsId
                    val channelsName: ArrayList<String> = disabledOnePluChannel.channelsName
                    val importanceList: ArrayList<Int> = disabledOnePluChannel.importance

                    val savedChannelsId: ArrayList<String> =
                        disableDefaultPopups?.channelsId ?: arrayListOf()
                    val savedChannelsName: ArrayList<String> =
                        disableDefaultPopups?.channelsName ?: arrayListOf()
                    val savedImportance: ArrayList<Int> =
                        disableDefaultPopups?.importance ?: arrayListOf()

                    val missingChannelsId = arrayListOf<String>()
                    val missingChannelsName = arrayListOf<String>()
                    val missingImportance = arrayListOf<Int>()

                    channelsId.forEachIndexed { index, id ->
                        if (!savedChannelsId.contains(id)) {
                            missingChannelsId.add(id)
                            // The name and importance lists may be shorter than the id list.
                            // Missing slots fall back to "Unknown" and IMPORTANCE_DEFAULT, so the
                            // three output lists stay the same length.
                            val name = channelsName.getOrNull(index) ?: "Unknown"
                            missingChannelsName.add(name)

                            val importance = importanceList.getOrNull(index)
                                ?: NotificationManager.IMPORTANCE_DEFAULT
                            missingImportance.add(importance)
                        }
                    }


                    // Nothing is saved or backed up when the default model already holds every id.
                    if (missingChannelsId.isNotEmpty()) {
                        val updatedChannelsId = ArrayList(savedChannelsId)
                        updatedChannelsId.addAll(missingChannelsId)
                        val updatedChannelsName = ArrayList(savedChannelsName)
                        updatedChannelsName.addAll(missingChannelsName)
                        val updatedImportance = ArrayList(savedImportance)
                        updatedImportance.addAll(missingImportance)

                        val finalModel = DefaultDisablePopupsModelClass(
                            packageName = disableDefaultPopups?.packageName ?: appList[i],
                            channelsId = updatedChannelsId,
                            channelsName = updatedChannelsName,
                            importance = updatedImportance
                        )

                        PopupSettingsStore.saveDefaultPopups(
                            context,
                            finalModel,
                            "${appList[i]}_appValue"
                        )

                        // A backup is written only when the Downloads file already exists. Above
                        // API 29, a writable file is updated by backupDefaultPopups, and an
                        // unwritable one is written through saveDefaultPopupsToDocument with the
                        // content resolver.
                        if (file.exists()) {
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                                if (file.canWrite()) {
                                    PopupSettingsStore.backupDefaultPopups(
                                        context,
                                        finalModel,
                                        "${appList[i]}_appValue"
                                    )
                                } else {
                                    PopupSettingsStore.saveDefaultPopupsToDocument(
                                        "${appList[i]}_appValue",
                                        finalModel,
                                        context,
                                        context.contentResolver
                                    )
                                }
                            } else {
                                // Android 10 trở xuống
                                PopupSettingsStore.backupDefaultPopups(
                                    context,
                                    finalModel,
                                    "${appList[i]}_appValue"
                                )
                            }
                        }

                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    /**
     * The channel model is overwritten for every package on each call while the listener service
     * returns a channel list. The default model is
     * written only once per package, so later edits to the defaults survive.
     */
    fun initChannelSettings(context: Context, appList: ArrayList<String>) {
        try {
            if ((FloatingNotifService.floatingNotifInstance == null)) {
                if ((Build.MANUFACTURER == "Xiaomi") && d_2.C(context)) {
                    ListenerServiceStarter.start(context)
                }
            }
        } catch (_: Exception) {
        }
        // Path of the Downloads backup. Whether it exists decides if packages are backed up one by
        // one below or the whole preferences are exported after the loop.
        var file = File(
            Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
            "dynamic_island/notif_setting_dynamic_island.json"
        )

        for (packageName in appList) {
            // Each package has its own try, so one failure skips only that package.
            try {
                val channelsId = arrayListOf<String>()
                val channelsName = arrayListOf<String>()
                val importance = arrayListOf<Int>()
                val service = FloatingNotifService.floatingNotifInstance
                val channelList =
                    service?.getNotificationChannels(packageName, Process.myUserHandle())
                channelList?.forEach { channel ->
                    channelsId.add(channel.id)
                    channelsName.add(channel.name.toString())
                    importance.add(channel.importance)
                }
                // Only a live list overwrites the channel model; when the service is missing, the
                // old model stays.
                if (channelList != null) {
                    PopupSettingsStore.saveChannelPopups(
                        DisablePopupsChannelModelClass(
                            packageName = packageName,
                            channelsId = channelsId,
                            channelsName = channelsName,
                            importance = importance
                        ), packageName, context
                    )
                }

                // Must run before defaultPopupsPrefs is read on the next line. Comparing with
                // false means a null prefs object skips the default write, while a missing key
                // writes it. If the live list was null, that default is saved with empty lists
                // and, being present, is not rewritten on later calls.
                PopupSettingsStore.initDefaultPopupsPrefs(context)
                if (PopupSettingsStore.defaultPopupsPrefs?.all?.keys?.contains("${packageName}_appValue") == false) {
                    val defaultSetting = DefaultDisablePopupsModelClass(
                        packageName = packageName,
                        channelsId = channelsId,
                        channelsName = channelsName,
                        importance = importance
                    )

                    PopupSettingsStore.saveDefaultPopups(
                        context, defaultSetting, "${packageName}_appValue"
                    )

                    if (file.exists()) {
                        // Above API 29 the backup is written without a permission check; at API 29
                        // and below, only when WRITE_EXTERNAL_STORAGE is granted.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                            PopupSettingsStore.backupDefaultPopups(
                                context, defaultSetting, "${packageName}_appValue"
                            )
                        } else {
                            if (ContextCompat.checkSelfPermission(
                                    context, Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ) == PackageManager.PERMISSION_GRANTED
                            ) {
                                PopupSettingsStore.backupDefaultPopups(
                                    context, defaultSetting, "${packageName}_appValue"
                                )
                            }
                        }
                    }
                }
            } catch (_: Exception) {
            }
        }

        // When no backup file exists yet, the whole preferences are exported after all packages
        // are processed. The same API and permission rule applies as for the per-package backup.
        if (!file.exists()) {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                PopupSettingsStore.exportPrefsToFile(context)
            } else {
                if (ContextCompat.checkSelfPermission(
                        context, Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ) == PackageManager.PERMISSION_GRANTED
                ) {
                    PopupSettingsStore.exportPrefsToFile(context)
                }
            }
        }
    }
}
