/*
 * Reacts to permission-request results for two screens. Built with a DisablePopupsActivity, it
 * reads the result as a Boolean or a map of grants; when everything was granted, it loads that
 * screen's settings file before starting its loading. Built with a CallActivity, type 0 handles
 * the contacts permission and any other type handles the phone permissions. A full grant toggles
 * the call island and records a flag in mainPreferences. A denial either records that flag or,
 * when the flag is already set and no rationale may be shown, opens the activity's permission
 * dialog.
 */
package app.listeners

import android.Manifest
import android.content.pm.PackageManager
import com.zentenix.notchscreenview.activity.CallActivity
import com.zentenix.notchscreenview.activity.DisablePopupsActivity
import permissions.PermissionChecker
import permissions.PermissionUtils
import util.result.ResultCallback

/**
 * Result listener for the call screen's permission requests.
 *
 * @param type type of callback: 0 for the contacts permission, anything else for the phone permissions.
 * */
class PermissionResultCallback private constructor(private val callActivity: CallActivity?,
                               private val popupsActivity: DisablePopupsActivity?,
                               private val type: Int) : ResultCallback<Any?>
{
    /**
     * Exactly one of callActivity and popupsActivity is non-null, depending on which public
     * constructor is used.
     */
    constructor(activity: CallActivity, type: Int) : this(activity, null, type)

    /** Storage permission asked by the disable-popups screen (type 4). */
    constructor(activity: DisablePopupsActivity, type: Int) : this(null, activity, type)

    /**
     * Throws if callActivity is null. onResult reaches this getter only after the popupsActivity
     * branch has returned.
     */
    private val activity: CallActivity get() = callActivity!!

    /**
     * Checks for requested permission result.
     *
     * @param result permission grant result.
     * */
    override fun onResult(result: Any?)
    {
        // type is not consulted in this branch. A map such as {a=true, b=false}, or an empty map,
        // counts as not granted, and a denial does nothing.
        popupsActivity?.let { popups ->
            // Granted storage access lets the screen read its settings file and load the list.
            val granted = when (result) {
                is Boolean -> result
                is Map<*, *> -> result.isNotEmpty() && result.values.all { it == true }
                else -> false
            }
            if (granted) {
                popups.loadSettingsFile()
                popups.startLoading()
            }
            return
        }
        val c = activity
        when (type)
        {
            0 ->
            {
                var hasGranted = false
                // result must be a Boolean here; any other type makes this cast throw before the
                // try below is entered.
                hasGranted = result as Boolean
                val foo: Int = CallActivity.initialCounter
                try
                {
                    // The reported grant and a fresh permission check must both succeed before the
                    // island is toggled and perReadscontact is stored.
                    if (hasGranted == true && PermissionChecker.checkSelfPermission(
                            c,
                            Manifest.permission.READ_CONTACTS
                        ) == PackageManager.PERMISSION_GRANTED
                    )
                    {
                        activity.toggleCallIsland()
                        val e = c.mainPreferences
                        val editor =
                            if (e != null) e.edit() else null
                        editor?.putBoolean("perReadscontact", true)
                        editor?.apply()
                    }
                    else
                    {
                        val showRationale: Boolean
                        showRationale = PermissionUtils.shouldShowRationale(
                            c,
                            Manifest.permission.READ_CONTACTS
                        )
                        // Example: a first denial for which a rationale may be shown stores
                        // perReadscontact=true. A later denial where no rationale may be shown
                        // then finds the flag true and opens the permission dialog. If the flag
                        // was never stored, such a denial shows nothing.
                        if (!showRationale)
                        {
                            val e = c.mainPreferences
                            val boo: Boolean
                            // With no preferences object the method returns without a dialog.
                            // Likewise, every write in this method is skipped when mainPreferences
                            // is null.
                            if (e != null) boo = e.getBoolean("perReadscontact", false)
                            else return
                            if (boo == true)
                            {
                                activity.showPermissionDialog()
                            }
                        }
                        else
                        {
                            val e = c.mainPreferences
                            val editor =
                                if (e != null) e.edit() else null
                            editor?.putBoolean("perReadscontact", true)
                            editor?.apply()
                        }
                    }
                }
                catch (e: Exception)
                {
                }
            }
            else ->
            {
                var shouldShowDlg = false
                val foo: Int = CallActivity.initialCounter
                // result must be a Map here. Only values that are exactly false mark a denial, so
                // an empty map or a map of all-true values leaves shouldShowDlg false.
                val hasPhoneStateAccepted = result as Map<*, *>
                if (!hasPhoneStateAccepted.isEmpty())
                {
                    for (entry in hasPhoneStateAccepted.entries)
                    {

                        // If one is denied, skip the granted path
                        if (entry.value == false) shouldShowDlg = true
                    }
                }
                if (!shouldShowDlg)
                {
                    try
                    {
                        // All three grants are checked again. If any is missing, control falls
                        // through to the rationale handling below even though no denial was
                        // reported.
                        if (PermissionChecker.checkSelfPermission(
                                c,
                                Manifest.permission.READ_PHONE_STATE
                            ) == PackageManager.PERMISSION_GRANTED && PermissionChecker.checkSelfPermission(
                                c,
                                Manifest.permission.READ_PHONE_NUMBERS
                            ) == PackageManager.PERMISSION_GRANTED && activity.isAnswerPhoneCallGranted()
                        )
                        {
                            activity.toggleCallIsland()
                            val e = c.mainPreferences
                            val editor =
                                if (e != null) e.edit() else null
                            editor?.putBoolean("perPhoneState", true)
                            editor?.apply()
                            return
                        }
                    }
                    catch (e: Exception)
                    {
                        // An exception during the checks ends the method without storing a flag or
                        // showing a dialog.
                        return
                    }
                }
                try
                {
                    // The flag is stored only when a rationale may be shown for both CALL_PHONE
                    // and ANSWER_PHONE_CALLS. If either lacks a rationale, a previously stored
                    // flag opens the permission dialog.
                    if (PermissionUtils.shouldShowRationale(c, Manifest.permission.CALL_PHONE)
                        && PermissionUtils.shouldShowRationale(c, Manifest.permission.ANSWER_PHONE_CALLS)
                    )
                    {
                        val e = c.mainPreferences
                        val editor =
                            if (e != null) e.edit() else null
                        editor?.putBoolean("perPhoneState", true)
                        editor?.apply()
                    }
                    else
                    {
                        val e = c.mainPreferences
                        val boo: Boolean
                        if (e != null) boo = e.getBoolean("perPhoneState", false)
                        else return
                        if (boo == true)
                        {
                            activity.showPermissionDialog()
                        }
                    }
                }
                catch (e: Exception)
                {
                }
            }
        }
    }

}
