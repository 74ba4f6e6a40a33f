// Stand-in for the app's referral server, which can't be had here; the first commit reaches it
// through getAnalytics() of its screens' base activity (fetchReferralStatus, applyReferralCode).
// It keeps the server's table of installs in this process. An install is known by the program's
// own device key (RemoteUtils.generateUniqueDeviceKey) and gets a 6-character code on its first
// status fetch, with the count of installs that applied that code. A code of another install is
// applied once per applying install ('O'); a second code from the same install is ignored ('I');
// an unknown code or the install's own is rejected ('N').
package referral

import android.content.Context
import com.zentenix.notchscreenview.utils.RemoteUtils
import kotlin.random.Random

class ReferralServer(private val context: Context) {

    class ReferralStatus(val referralCode: String, val referralCount: Int)

    private class Install(val code: String) {
        var count = 0
        var appliedCode: String? = null
    }

    fun fetchReferralStatus(callback: (ReferralStatus) -> Unit) {
        val status = synchronized(installs) {
            val install = install()
            ReferralStatus(install.code, install.count)
        }
        callback(status)
    }

    fun applyReferralCode(code: String, callback: (Char) -> Unit) {
        val status = synchronized(installs) {
            val install = install()
            val owner = installs.values.firstOrNull { it.code == code }
            when {
                install.appliedCode != null -> 'I'
                owner == null || owner === install -> 'N'
                else -> {
                    install.appliedCode = code
                    owner.count++
                    'O'
                }
            }
        }
        callback(status)
    }

    private fun install(): Install {
        val key = RemoteUtils.generateUniqueDeviceKey(context) ?: ""
        return installs.getOrPut(key) { Install(newCode()) }
    }

    private fun newCode(): String {
        var code: String
        do {
            code = (1..6).map { CODE_CHARACTERS[Random.nextInt(CODE_CHARACTERS.length)] }.joinToString("")
        } while (installs.values.any { it.code == code })
        return code
    }

    companion object {
        private const val CODE_CHARACTERS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789"
        private val installs = HashMap<String, Install>()
    }
}
