/*
 * Adapts Conscrypt sockets for ALPN. configureProtocols enables session tickets and sets protocol
 * names, and getSelectedProtocol reads the negotiated name; both act only on sockets matchesSocket
 * recognizes.
 */
package app.tls

import helpers.AppHelpers
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import org.conscrypt.Conscrypt

/**
 * [SocketAdapter] that uses the Conscrypt provider.
 */
class ConscryptSocketAdapter : SocketAdapter {

  override fun isSupported(): Boolean = isAvailable

  override fun matchesSocket(socket: SSLSocket): Boolean = Conscrypt.isConscrypt(socket)

  override fun configureProtocols(socket: SSLSocket, hostname: String?, protocols: List<@JvmSuppressWildcards Protocol>) {
      if (matchesSocket(socket)) {
        Conscrypt.setUseSessionTickets(socket, true)
        Conscrypt.setApplicationProtocols(socket, AppHelpers.alpnProtocolNames(protocols).toTypedArray())
      }
  }

  /**
   * Sockets from other providers yield null instead of being queried.
   */
  override fun getSelectedProtocol(socket: SSLSocket): String? = if (matchesSocket(socket)) {
    Conscrypt.getApplicationProtocol(socket)
  } else null

  companion object {
    @JvmField
    val factory = ConscryptAdapterFactory()

    /**
     * Checked once at class load: the version class is located without initialization, then the
     * runtime availability and version checks must both pass. A missing class yields false.
     */
    @JvmField
    val isAvailable: Boolean =
      try {
        // The version class must be present and the installed version supported.
        Class.forName("org.conscrypt.Conscrypt\$Version", false, ConscryptVersionCheck::class.java.classLoader)
        Conscrypt.isAvailable() && ConscryptVersionCheck.isSupportedVersion()
      } catch (e: NoClassDefFoundError) {
        false
      } catch (e: ClassNotFoundException) {
        false
      }
  }
}
