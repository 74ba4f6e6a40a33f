package app.tls

import java.io.IOException
import javax.net.ssl.SSLSocket
import okhttp3.Protocol

/**
 * A socket adapter that creates its delegate through [socketAdapterFactory] for the first
 * matching socket.
 */
class DelegatingSocketAdapter (
  @JvmField val socketAdapterFactory: SocketAdapterFactory,
) : SocketAdapter {
  @JvmField
  var delegate: SocketAdapter? = null

  override fun matchesSocket(sslSocket: SSLSocket) = socketAdapterFactory.matchesSocket(sslSocket)

  /**
   * Support is decided per socket by the factory, so the adapter itself always reports supported.
   */
  override fun isSupported(): Boolean = true

  /** Delegates to the [delegate].  */
  @Throws(NoSuchMethodException::class)
  override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
    return  getDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
  }

  /** Delegates to the [delegate].  */
  @Throws(IOException::class, NoSuchMethodException::class)
  override fun configureProtocols(sslSocket: SSLSocket, hostname: String?, protocols: List<@JvmSuppressWildcards Protocol>) {
    // With no delegate, for example for a socket that never matched, configuration is a no-op.
    return getDelegate(sslSocket)?.configureProtocols(sslSocket, hostname, protocols) ?: Unit

  }

  /** Create or return an existing delegate adapter. */
  @Synchronized
  @Throws(NoSuchMethodException::class)
  fun getDelegate(sslSocket: SSLSocket): SocketAdapter? {
    // The delegate is built once, from the first matching socket, and reused for all later
    // sockets. @Synchronized keeps two threads from both creating one.
    if (delegate == null && socketAdapterFactory.matchesSocket(sslSocket)) {
      delegate = socketAdapterFactory.create(sslSocket)
    }

    return delegate
  }
}
