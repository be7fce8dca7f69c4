package net.valroza

import okio.BufferedSink
import okio.BufferedSource
import okio.asOkioSocket
import okio.buffer
import java.io.IOException
import java.net.Socket

/**
 * Socket that can be read and written through a buffered source and sink.
 */
fun okio.Socket.toSocketConnection(): SocketConnection = object : SocketConnection() {
  // Captures the receiver, because a plain this here would be the anonymous SocketConnection.
  private val socket = this@toSocketConnection
  // The buffers are created once per connection, so every read and write shares them.
  private val bufferedSource = socket.source.buffer()
  private val bufferedSink = socket.sink.buffer()

  override fun cancel() {
    socket.cancel()
  }

  override val source: BufferedSource
    get() = bufferedSource

  override val sink: BufferedSink
    get() = bufferedSink
}

@Throws(IOException::class)
fun Socket.openSocketConnection(): SocketConnection {
  return this.asOkioSocket().toSocketConnection()
}

/**
 * A connection's buffered streams, and a way to fail its in-flight reads and writes.
 */
abstract class SocketConnection {
  abstract val source: BufferedSource
  abstract val sink: BufferedSink

  abstract fun cancel()
}
