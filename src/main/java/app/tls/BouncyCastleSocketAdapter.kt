/*
 * Adapts BouncyCastle JSSE sockets for ALPN. configureProtocols writes protocol names into the
 * socket parameters when matchesSocket accepts the socket, and getSelectedProtocol reads the
 * negotiated name back.
 */
package app.tls

import helpers.AppHelpers
import javax.net.ssl.SSLSocket
import okhttp3.Protocol
import org.bouncycastle.jsse.BCSSLSocket

/**
 * [SocketAdapter] that uses the BouncyCastle JSSE Provider.
 */
class BouncyCastleSocketAdapter : SocketAdapter {

  override fun isSupported(): Boolean = isAvailable

  override fun matchesSocket(socket: SSLSocket): Boolean {
    return false
  }

  override fun configureProtocols(socket: SSLSocket,hostname: String?, protocols: List<@JvmSuppressWildcards Protocol>) {

    if (matchesSocket(socket)) {
      val bcSocket = socket as BCSSLSocket
      // The parameters are read, given the ALPN names and assigned back, because the change takes
      // effect only through the setter.
      val parameters = bcSocket.parameters
      parameters.applicationProtocols = AppHelpers.alpnProtocolNames(protocols).toTypedArray()
      bcSocket.parameters = parameters
    }
  }

  /**
   * Casts without checking, so a socket that is not a BCSSLSocket throws ClassCastException; an
   * empty name is returned as null.
   */
  override fun getSelectedProtocol(socket: SSLSocket): String? {
    val bcSocket = socket as BCSSLSocket
    val selectedProtocol = bcSocket.applicationProtocol
    return selectedProtocol?.takeIf(String::isNotEmpty)
  }

  companion object {
    @JvmField
    val factory = BouncyCastleAdapterFactory()

    /**
     * Set once when the companion loads: true when the provider class can be found, and it is
     * located without running its static initializer.
     */
    @JvmField
    val isAvailable: Boolean =
      try {
        // BC JSSE provider on the classpath
        Class.forName(
          "org.bouncycastle.jsse.provider.BouncyCastleJsseProvider",
          false,
          CommonUtils::class.java.classLoader,
        )
        true
      } catch (e: ClassNotFoundException) {
        false
      }
  }
}
