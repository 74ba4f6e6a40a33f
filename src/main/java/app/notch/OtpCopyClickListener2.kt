/*
 * Click handler that pulls a one-time code out of a message and copies it to the clipboard. On
 * click it records an event through AdConfig.logEvent, runs otpRegex on text, and stores the first
 * capture group in the shared otpHolder, so the caller can read the last extracted code. When
 * there is a match, it puts the code on the clipboard under the label "OTP" and shows a short
 * toast. Either way it then clicks the popup's close view. Every value of type takes the same
 * steps.
 */
package app.notch

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.View
import android.widget.Toast
import com.zentenix.notchscreenview.service.MyAccesibilityService
import config.AdConfig
import kotlin.jvm.internal.Ref
import kotlin.text.Regex

class OtpCopyClickListener2(
    private val otpRegex: Regex,
    private val text: String,
    private val otpHolder: Ref.ObjectRef<String?>,
    private val popup: NotchTextHost,
    private val type: Int
) : View.OnClickListener {
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                AdConfig.logEvent(MyAccesibilityService.context, "Notch", "CopyOTPButton")
                // Only the first match and its group 1 are used. For example, the text "Your code
                // is 482913" with the regex (\d{6}) gives "482913". No match sets otpHolder to
                // null, overwriting any earlier code.
                val match = otpRegex.find(text)
                otpHolder.element = match?.groups?.get(1)?.value
                otpHolder.element?.let { code ->
                    val clipboard =
                        MyAccesibilityService.context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("OTP", code)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(
                        MyAccesibilityService.context,
                        "OTP copied: $code",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                // Runs whether or not a code was found, so the popup closes whenever closeView is
                // set.
                popup.closeView?.performClick()
            }

            else -> {
                AdConfig.logEvent(MyAccesibilityService.context, "Notch", "CopyOTPButton")
                val match = otpRegex.find(text)
                otpHolder.element = match?.groups?.get(1)?.value
                otpHolder.element?.let { code ->
                    val clipboard =
                        MyAccesibilityService.context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                    val clip = ClipData.newPlainText("OTP", code)
                    clipboard.setPrimaryClip(clip)
                    Toast.makeText(
                        MyAccesibilityService.context,
                        "OTP copied: $code",
                        Toast.LENGTH_SHORT
                    ).show()
                }
                popup.closeView?.performClick()
            }
        }
    }
}
