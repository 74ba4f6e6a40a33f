/*
 * Handles clicks on the survey screen, with the constructor's i, fixed per listener, choosing the
 * action. Values 0 to 6 log an analytics event and open a report dialog for one topic, 7 logs and
 * goes back, and any unlisted value goes back without logging. Value 8 builds a feedback mail from
 * each topic's star rating and text held on the SurveyActivity, plus the free-text box and device
 * details. It sends the mail through an email app and calls finishAffinity a second later.
 */
package app.listeners

import java.util.Locale
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.Toast
import config.AdConfig
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.SurveyActivity

class SurveyClickListener(val activity: SurveyActivity, val i: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (i) {
            // Each dialog gets a title resource and the activity's text field for that topic, the
            // same field that case 8 later writes into that topic's section of the mail.
            0 -> {
                AdConfig.logEvent(activity, "SurveyScreen", "OpenCallSurveyDialog")
                activity.showReportDialog(R.string.calls_survey, activity.surveyId)
            }

            1 -> {
                AdConfig.logEvent(activity, "SurveyScreen", "OpenNotifSurveyDialog")
                activity.showReportDialog(R.string.notification_survey, activity.reportReason)
            }

            2 -> {
                AdConfig.logEvent(activity, "SurveyScreen", "OpenMusicSurveyDialog")
                activity.showReportDialog(R.string.music_player_survey, activity.surveyName)
            }

            3 -> {
                AdConfig.logEvent(activity, "SurveyScreen", "OpenChargingSurveyDialog")
                activity.showReportDialog(R.string.charging_notch_survey, activity.issueText)
            }

            4 -> {
                AdConfig.logEvent(activity, "SurveyScreen", "OpenWeatherSurveyDialog")
                activity.showReportDialog(R.string.weather_info, activity.userFeedback)
            }

            5 -> {
                AdConfig.logEvent(activity, "SurveyScreen", "OpenCustomizationSurveyDialog")
                activity.showReportDialog(R.string.customization_survey, activity.deviceInfo)
            }

            6 -> {
                AdConfig.logEvent(activity, "SurveyScreen", "OpenEaseToUseSurveyDialog")
                activity.showReportDialog(R.string.ease_of_use_survey, activity.appVersion)
            }

            // Unlike the fallback branch at the end, this one logs Close before going back.
            7 -> {
                AdConfig.logEvent(activity, "SurveyScreen", "Close")
                activity.onBackPressed()
            }

            8 -> {
                AdConfig.logEvent(activity, "SurveyScreen", "SendMail")
                // Any exception while composing the mail falls to the outer catch and is dropped,
                // so no mail is sent and no message is shown.
                try {
                    val appName = activity.getString(R.string.app_name)
                    // The Double is concatenated as the text 40.0, giving a subject like Survey
                    // for <app name> (40.0).
                    val subject = "Survey for $appName (" + 40.0 + ")"
                    val stringBuilder = StringBuilder()
                    // A section appears when its text is non-null or its rating is above zero. The
                    // stars are added only for a positive rating, and the text only when
                    // non-empty. For example, currentQuestion 3 with surveyId null yields the
                    // header, buildStarString(3) and two newlines, while a non-null empty text
                    // with rating 0 yields the header alone.
                    if (activity.surveyId != null || activity.currentQuestion > 0) {
                        stringBuilder.append("\n◆ Call : ")
                        if (activity.currentQuestion > 0) {
                            stringBuilder.append(SurveyActivity.buildStarString(activity.currentQuestion))
                        }
                        if (activity.surveyId != null && activity.surveyId!!.isNotEmpty()) {
                            stringBuilder.append("\n" + activity.surveyId)
                        }
                        stringBuilder.append("\n\n")
                    }
                    // The same rule repeats per topic, each with its own pair: reportReason with
                    // selectedStars here, then surveyName with selectedIndex, issueText with
                    // questionCount, userFeedback with answerCount, deviceInfo with pageIndex and
                    // appVersion with submitAttempts.
                    if (activity.reportReason != null || activity.selectedStars > 0) {
                        stringBuilder.append("\n◆ Notification : ")
                        if (activity.selectedStars > 0) {
                            stringBuilder.append(SurveyActivity.buildStarString(activity.selectedStars))
                        }
                        if (activity.reportReason != null && activity.reportReason!!.isNotEmpty()) {
                            stringBuilder.append("\n" + activity.reportReason)
                        }
                        stringBuilder.append("\n\n")
                    }
                    if (activity.surveyName != null || activity.selectedIndex > 0) {
                        stringBuilder.append("\n◆ Music Player : ")
                        if (activity.selectedIndex > 0) {
                            stringBuilder.append(SurveyActivity.buildStarString(activity.selectedIndex))
                        }
                        if (activity.surveyName != null && activity.surveyName!!.isNotEmpty()) {
                            stringBuilder.append("\n" + activity.surveyName)
                        }
                        stringBuilder.append("\n\n")
                    }
                    if (activity.issueText != null || activity.questionCount > 0) {
                        stringBuilder.append("\n◆ Charging Notch : ")
                        if (activity.questionCount > 0) {
                            stringBuilder.append(SurveyActivity.buildStarString(activity.questionCount))
                        }
                        if (activity.issueText != null && activity.issueText!!.isNotEmpty()) {
                            stringBuilder.append("\n" + activity.issueText)
                        }
                        stringBuilder.append("\n\n")
                    }
                    if (activity.userFeedback != null || activity.answerCount > 0) {
                        stringBuilder.append("\n◆ Weather Info : ")
                        if (activity.answerCount > 0) {
                            stringBuilder.append(SurveyActivity.buildStarString(activity.answerCount))
                        }
                        if (activity.userFeedback != null && activity.userFeedback!!.isNotEmpty()) {
                            stringBuilder.append("\n" + activity.userFeedback)
                        }
                        stringBuilder.append("\n\n")
                    }

                    if (activity.deviceInfo != null || activity.pageIndex > 0) {
                        stringBuilder.append("\n◆ Customization : ")
                        if (activity.pageIndex > 0) {
                            stringBuilder.append(SurveyActivity.buildStarString(activity.pageIndex))
                        }
                        if (activity.deviceInfo != null && activity.deviceInfo!!.isNotEmpty()) {
                            stringBuilder.append("\n" + activity.deviceInfo)
                        }
                        stringBuilder.append("\n\n")
                    }
                    if (activity.appVersion != null || activity.submitAttempts > 0) {
                        stringBuilder.append("\n◆ Ease of Use : ")
                        if (activity.submitAttempts > 0) {
                            stringBuilder.append(SurveyActivity.buildStarString(activity.submitAttempts))
                        }
                        if (activity.appVersion != null && activity.appVersion!!.isNotEmpty()) {
                            stringBuilder.append("\n" + activity.appVersion)
                        }
                        stringBuilder.append("\n\n")
                    }

                    // The free-text box is read twice, once for the check and once for the append,
                    // and its section is skipped when it is empty.
                    val issueText = activity.issueEditText.text
                    if (issueText != null && issueText.length > 0) {
                        stringBuilder.append("\n◆ More Suggestion : ")
                        stringBuilder.append("\n" + activity.issueEditText.text)
                        stringBuilder.append("\n\n")
                    }

                    // Device lines are always added, even when every section above was skipped, so
                    // the body is never empty.
                    val str9 = Build.MANUFACTURER
                    val str10 = Build.MODEL
                    stringBuilder.append("\n\nPhone Model: $str9 $str10 \n")
                    val str11 = Build.VERSION.RELEASE
                    stringBuilder.append("OS Version: $str11 \n")
                    try {
                        // This has its own try, so a failed lookup drops only the Country line.
                        // The lowercased result of d_2.y is used as a Locale region, and
                        // displayCountry names it in the default locale's language.
                        stringBuilder.append("Country: " + Locale("", com.bumptech.glide.d_2.y(activity).lowercase()).displayCountry + "\n")
                    } catch (e: Exception) {
                    }
                    // SENDTO with a bare mailto: URI limits handlers to email apps, while the
                    // recipient, subject and body travel as extras.
                    val intent = Intent("android.intent.action.SENDTO")
                    intent.setData(Uri.parse("mailto:"))
                    intent.putExtra("android.intent.extra.EMAIL", arrayOf("feedback@survey.example"))
                    intent.putExtra("android.intent.extra.SUBJECT", subject)
                    intent.putExtra("android.intent.extra.TEXT", stringBuilder.toString())
                    // Prefer Gmail; fall back to a chooser when it is not installed
                    val intent2 = Intent(intent)
                    intent2.setPackage("com.google.android.gm")
                    try {
                        // resolveActivity returns null when no activity accepts the
                        // package-targeted copy, and the chooser is then built from the untargeted
                        // intent.
                        if (intent2.resolveActivity(activity.packageManager) != null) {
                            activity.startActivity(intent2)
                        } else {
                            activity.startActivity(Intent.createChooser(intent, "Send feedback via"))
                        }
                        // This is posted only if startActivity did not throw. After 1000 ms,
                        // finishAffinity finishes this activity and those below it in the task
                        // with the same affinity.
                        Handler(Looper.getMainLooper()).postDelayed({
                            activity.finishAffinity()
                        }, 1000)
                    } catch (e: Exception) {
                        // Reached when either startActivity call throws. The delayed finish is
                        // then never posted and the screen stays open.
                        Toast.makeText(activity, "No default email app found!", Toast.LENGTH_SHORT).show()
                    }
                } catch (e2: Exception) {
                }
            }

            else -> {
                activity.onBackPressed()
            }
        }
    }
}
