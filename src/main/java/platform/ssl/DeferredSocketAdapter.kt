/*
 * Delays creating an OkHttp SocketAdapter until a socket that the factory accepts is seen, then
 * reuses that one adapter for all later calls. matchesSocket always asks the factory directly.
 * Protocol selection and TLS configuration go through the lazily created delegate.
 */
package platform.ssl

import okhttp3.Protocol
import okhttp3.internal.platform.android.SocketAdapter
import javax.net.ssl.SSLSocket

class DeferredSocketAdapter(private val socketAdapterFactory: SocketAdapterFactory) : SocketAdapter {
    /**
     * The delegate is written only inside the synchronized getDelegate and is never reset once
     * set.
     */
    private var delegate: SocketAdapter? = null

    @Synchronized
    private fun getDelegate(socket: SSLSocket): SocketAdapter? {
        // Once created, the delegate is returned for any socket, even one the factory would not
        // match.
        if (delegate == null && socketAdapterFactory.matchesSSLSocket(socket)) {
            delegate = socketAdapterFactory.createSocketAdapter(socket)
        }

        return delegate
    }

    override fun matchesSocket(sslSocket: SSLSocket): Boolean {
        return socketAdapterFactory.matchesSSLSocket(sslSocket)
    }

    override fun getSelectedProtocol(sslSocket: SSLSocket): String? {
        // Returns null, and configureTlsExtensions does nothing, until a matching socket has been seen.
        return getDelegate(sslSocket)?.getSelectedProtocol(sslSocket)
    }

    override fun configureTlsExtensions(
        sslSocket: SSLSocket,
        hostname: String?,
        protocols: List<Protocol>,
    ) {
        getDelegate(sslSocket)?.configureTlsExtensions(sslSocket, hostname, protocols)
    }

    /**
     * This adapter reports support in every case, and the socket check is left to matchesSocket.
     */
    override fun isSupported(): Boolean = true

    interface SocketAdapterFactory {
        fun matchesSSLSocket(sslSocket: SSLSocket): Boolean

        fun createSocketAdapter(sslSocket: SSLSocket): SocketAdapter
    }
}
