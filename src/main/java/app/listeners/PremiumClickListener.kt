/*
 * Handles clicks on the premium screen and its dialogs by branching on an integer action code
 * fixed at construction, so one listener class serves many buttons. Most branches log an event
 * through AdConfig.logPremiumTier with the screen name and a button label. They then change the
 * shared PremiumActivity.selectedPlan, call back into the activity's UI and dialog methods, or
 * start another activity. Purchase, plan and restore branches check isConnected before calling
 * PremiumActivity.onPlanClicked or the restore hint, and several hand off to f_2.i0 and return
 * when offline. The listener keeps no state beyond the activity and action it was built with.
 */
package app.listeners

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.support.v4.media.session.f_2
import android.view.View
import android.widget.Toast
import config.AdConfig
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.FAQActivity
import com.zentenix.notchscreenview.activity.FeedbackActivity
import com.zentenix.notchscreenview.activity.HelpActivity
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.PremiumActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.languageutils.MyUtils

/**
 * The action value picks the branch in onClick; codes 0 through 17 have their own branches, and
 * any other value falls to the else branch, which dismisses pendingDialog.
 */
class PremiumClickListener(
    val activity: PremiumActivity,
    val action: Int
) : View.OnClickListener {

    /**
     * The clicked view is never read, so the outcome depends only on action and on the activity's
     * current state.
     */
    override fun onClick(it: View?) {
        when (action) {

            /** CLOSE */
            0 -> {
                AdConfig.logPremiumTier(
                    activity,
                    "PremiumScreen",
                    "CloseButton"
                )

                // With comesFromNew set, MainActivity is started before finishing; otherwise
                // finish alone returns to whatever lies below in the back stack.
                if (activity.comesFromNew) {
                    activity.startActivity(Intent(activity, MainActivity::class.java))
                    activity.finish()
                } else {
                    activity.finish()
                }
            }

            /** GET PREMIUM */
            1 -> {
                // The label embeds the current plan, so after tapping Yearly it reads
                // "GetPremiumButton_yearly"; it is logged before the connectivity check, so
                // offline taps are counted too.
                AdConfig.logPremiumTier(
                    activity,
                    "PremiumScreen",
                    "GetPremiumButton_${PremiumActivity.selectedPlan}"
                )
                if (!isConnected(activity)) {
                    f_2.i0(activity)
                    return
                }
                // Action 1 passes 2 here, the four plan cards pass 3 and the super saver passes 1;
                // what each number means is decided inside onPlanClicked.
                PremiumActivity.onPlanClicked(activity, 2)
            }

            /** WEEKLY */
            2 -> {
                // selectedPlan lives on the class, not this instance, so every listener and the
                // activity see it; it is set before updateSelectedPlanUi so the UI reads the new
                // value, and action 1 later reads it for its log label.
                PremiumActivity.selectedPlan = "weekly"
                activity.updateSelectedPlanUi()
                // Unlike action 1, going offline still selects the plan; only onPlanClicked is
                // skipped, silently and without f_2.i0, and the log call follows afterwards.
                if (isConnected(activity)) {
                    PremiumActivity.onPlanClicked(activity, 3)
                }
                AdConfig.logPremiumTier(
                    activity,
                    "PremiumScreen",
                    "WeeklyButton"
                )
            }


            /** MONTHLY */
            3 -> {
                // Same flow as the weekly branch, storing "monthly".
                PremiumActivity.selectedPlan = "monthly"
                activity.updateSelectedPlanUi()
                if (isConnected(activity)) {
                    PremiumActivity.onPlanClicked(activity, 3)
                }
                AdConfig.logPremiumTier(
                    activity,
                    "PremiumScreen",
                    "MonthlyButton"
                )
            }

            /** YEARLY */
            4 -> {
                // Same flow as the weekly branch, storing "yearly".
                PremiumActivity.selectedPlan = "yearly"
                activity.updateSelectedPlanUi()
                if (isConnected(activity)) {
                    PremiumActivity.onPlanClicked(activity, 3)
                }
                AdConfig.logPremiumTier(
                    activity,
                    "PremiumScreen",
                    "YearlyButton"
                )
            }

            /** LIFETIME */
            5 -> {
                // Same flow as the weekly branch, storing "lifetime".
                PremiumActivity.selectedPlan = "lifetime"
                activity.updateSelectedPlanUi()
                if (isConnected(activity)) {
                    PremiumActivity.onPlanClicked(activity, 3)
                }
                AdConfig.logPremiumTier(
                    activity,
                    "PremiumScreen",
                    "LifetimeButton"
                )

            }

            /** LIFETIME SUPER SAVER */
            6 -> {
                // This branch leaves selectedPlan untouched and goes straight to onPlanClicked
                // with code 1 once the connection is confirmed.
                AdConfig.logPremiumTier(
                    activity,
                    "PremiumScreen",
                    "LifetimeSuperSaver"
                )

                if (!isConnected(activity)) {
                    f_2.i0(activity)
                    return
                }

                if (isConnected(activity)) {
                    PremiumActivity.onPlanClicked(activity, 1)
                }
            }

            /** WRITE REVIEW */
            7 -> {
                AdConfig.logPremiumTier(
                    activity,
                    "PremiumScreen",
                    "WriteReviewPress"
                )
                activity.startActivity(Intent(activity, FeedbackActivity::class.java))
            }

            /** FAQ */
            8 -> {
                AdConfig.logPremiumTier(
                    activity,
                    "PremiumScreen",
                    "WriteReviewPress"
                )
                activity.startActivity(Intent(activity, FAQActivity::class.java))
            }

            /** HELP */
            9 -> {
                AdConfig.logPremiumTier(
                    activity,
                    "PremiumScreen",
                    "HelpPress"
                )
                activity.startActivity(Intent(activity, HelpActivity::class.java))
            }

            /** PRIVACY POLICY ----------------------------------------------------*/
            10 -> {
                AdConfig.logPremiumTier(
                    activity,
                    "PremiumScreen",
                    "PrivacyPolicyButton"
                )


                // The outer try turns any exception from reading the app details, parsing the URL
                // or the fallback launch into the unable_to_open toast.
                try {

                    // ---------------------------------------------------------------------
                    // SAFELY GET PRIVACY URL (NULL CHECK)
                    // ---------------------------------------------------------------------
                    val privacyUrl =
                        MyAppIsland.instance?.appDetails?.privacyUrl

                    // A null value or one that is only whitespace, such as "  ", counts as
                    // missing; the return leaves onClick without trying to open anything.
                    if (privacyUrl == null || privacyUrl.trim().isEmpty()) {
                        Toast.makeText(
                            activity,
                            MyUtils.getRealStringFromOtherLanguage(
                                activity, R.string.unable_to_open
                            ),
                            Toast.LENGTH_SHORT
                        ).show()
                        return
                    }

                    val uri = Uri.parse(privacyUrl)

                    val intent = Intent(Intent.ACTION_VIEW, uri).apply {
                        // NEW_TASK lets the browser open in its own task rather than in the
                        // premium screen's task.
                        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        setPackage("com.android.chrome") // prefer chrome
                    }

                    // The first launch is tied to one package; if that package has no matching
                    // activity, the package is cleared so any app that handles ACTION_VIEW can
                    // open the link. A failure in that retry escapes to the outer catch and shows
                    // the toast, while other failures of the first launch are swallowed with no
                    // message.
                    try {
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // fallback if Chrome not installed
                        intent.setPackage(null)
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        // other launch failures are ignored
                    }

                } catch (e: Exception) {
                    Toast.makeText(
                        activity,
                        MyUtils.getRealStringFromOtherLanguage(
                            activity, R.string.unable_to_open
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }


            /** RESTORE 1 */
            11 -> {
                AdConfig.logPremiumTier(
                    activity,
                    "PremiumScreen",
                    "Restore"
                )
                // An existing premium flag skips the network entirely: the UI is refreshed and the
                // success dialog opens with mode 2; only non-premium users need a connection to
                // reach the restore hint.
                if (AppPrefs.isPremium(activity)) {
                    activity.updateSelectedPlanUi()
                    activity.showSuccessDialog(null, 2)

                } else {
                    if (!isConnected(activity)) {
                        f_2.i0(activity)
                        return
                    }
                    activity.showRestoreDialogHint(activity)
                }
            }

            /** RESTORE 2 */
            12 -> {
                AdConfig.logPremiumTier(
                    activity,
                    "PremiumScreen",
                    "Restore2"
                )
                // Identical to action 11 apart from the "Restore2" log label.
                if (AppPrefs.isPremium(activity)) {
                    activity.updateSelectedPlanUi()
                    activity.showSuccessDialog(null, 2)
                } else {
                    if (!isConnected(activity)) {
                        f_2.i0(activity)
                        return
                    }
                    activity.showRestoreDialogHint(activity)
                }
            }

            /** RESTORE 3 */
            13 -> {
                AdConfig.logPremiumTier(
                    activity,
                    "PremiumScreen",
                    "Restore3"
                )
                // This variant reports existing premium with a fixed English toast instead of the
                // success dialog.
                if (AppPrefs.isPremium(activity)) {
                    activity.updateSelectedPlanUi()
                    Toast.makeText(activity, "You are already premium user.", Toast.LENGTH_SHORT)
                        .show()
                } else {
                    if (!isConnected(activity)) {
                        f_2.i0(activity)
                        return
                    }
                    activity.showRestoreDialogHint(activity)
                }
            }

            /** CONTRIBUTE */
            14 -> {
                AdConfig.logPremiumTier(
                    activity,
                    "PremiumScreen",
                    "ContributeButton"
                )
                // Opens a fixed form URL as a new task; any launch failure, including no app to
                // handle it, shows a retry toast instead of crashing.
                try {
                    val uri = Uri.parse("https://forms.example/contribute")
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(activity, "Please try again later", Toast.LENGTH_SHORT).show()
                }
            }

            15 -> {
                // Actions 15 and 16 both only dismiss stopPremiumDialog and log nothing; the safe
                // call makes this a no-op when no dialog is held.
                activity.stopPremiumDialog?.dismiss()

            }

            16 -> {
                activity.stopPremiumDialog?.dismiss()
            }

            17 -> {
                val intent = Intent(activity, MainActivity::class.java)
                // CLEAR_TASK together with NEW_TASK removes every activity in the current task, so
                // MainActivity becomes its root and Back cannot return to the premium screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                activity.startActivity(intent)
                activity.finish()
            }


            else -> {
                // Any code outside 0 to 17, negatives included, logs the popup close and dismisses
                // pendingDialog if one is set.
                AdConfig.logPremiumTier(
                    activity,
                    "PremiumScreen",
                    "PopupCloseRestore"
                )
                activity.pendingDialog?.dismiss()
            }
        }
    }

    /**
     * Returns true only when an active network reports connected or connecting; a null network, or
     * any exception while querying ConnectivityManager, yields false, so callers treat errors as
     * offline.
     */
    private fun isConnected(context: Context): Boolean {
        return try {
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = cm.activeNetworkInfo
            activeNetwork?.isConnectedOrConnecting == true
        } catch (e: Exception) {
            false
        }
    }

}
